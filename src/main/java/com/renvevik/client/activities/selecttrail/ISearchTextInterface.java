/*
 * Reports whether text search is open and takes new search text.
 */
package com.renvevik.client.activities.selecttrail;

public interface ISearchTextInterface {
    boolean isSearchTextOpen();
    void actionTextSearch(final String newText);
}
