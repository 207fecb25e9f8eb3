/*
 * Holds the view state of one PDF document in the viewer as plain mutable fields behind getters
 * and setters; only the document id is fixed at construction, and no setter checks or links
 * values, so callers keep the flags and zoom factors consistent themselves.
 */
package org.jalbevio.dms.components.pdfviewer;

import java.io.Serializable;

import org.jalbevio.dms.helpers.SearchHelper;

public class PdfViewerActualView implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Final and without a setter, so one instance stays tied to one document; showing a different
     * document needs a new instance.
     */
    private final int documentId;
    private boolean multiView = false;
    /**
     * Null until setSearchHelper is called.
     */
    private SearchHelper searchHelper;
    /**
     * Kept as text starting at "1"; the setter stores any string as given, without parsing or
     * checking it.
     */
    private String actPages = "1";
    private String anchorMark;
    private boolean isOnePager = false;
    private boolean isFiltered = false;
    private boolean isSearch = false;
    /**
     * Both zoom factors start at -1 and are stored separately, so toggling multiView leaves each
     * mode's factor unchanged.
     */
    private double zoomFactorMulti = -1;
    private double zoomFactorSingle = -1;

    public PdfViewerActualView(int documentId) {
        this.documentId = documentId;
    }

    public int getDocumentId() {
        return documentId;
    }

    public boolean isMultiView() {
        return multiView;
    }

    public void setMultiView(boolean multiView) {
        this.multiView = multiView;
    }

    public double getZoomFactorMulti() {
        return zoomFactorMulti;
    }

    public void setZoomFactorMulti(double zoomFactorMulti) {
        this.zoomFactorMulti = zoomFactorMulti;
    }

    public double getZoomFactorSingle() {
        return zoomFactorSingle;
    }

    public void setZoomFactorSingle(double zoomFactorSingle) {
        this.zoomFactorSingle = zoomFactorSingle;
    }

    public SearchHelper getSearchHelper() {
        return searchHelper;
    }

    public void setSearchHelper(SearchHelper searchHelper) {
        this.searchHelper = searchHelper;
    }

    public String getActPages() {
        return actPages;
    }

    public void setActPages(String actPages) {
        this.actPages = actPages;
    }

    public boolean isOnePager() {
        return isOnePager;
    }

    public void setOnePager(boolean onePager) {
        isOnePager = onePager;
    }

    public boolean isFiltered() {
        return isFiltered;
    }

    public void setFiltered(boolean filtered) {
        isFiltered = filtered;
    }

    public boolean isSearch() {
        return isSearch;
    }

    public void setSearch(boolean search) {
        isSearch = search;
    }

    public String getAnchorMark() {
        return anchorMark;
    }

    public void setAnchorMark(String anchorMark) {
        this.anchorMark = anchorMark;
    }
}
