/*
 * Paged request list: data holds the page's RequestItems, and meta.pagination gives the page
 * number, page size, totals and whether another page follows.
 */
package com.renmebex.verify.external.models;

import java.util.List;

public class RequestListResponse {
    public boolean        success;
    public String         message;
    public List<RequestItem> data;
    public Meta           meta;

    public static class Meta {
        public Pagination pagination;
    }

    public static class Pagination {
        public int     current_page;
        public int     per_page;
        public int     total;
        public int     total_pages;
        public boolean has_more;
    }
}
