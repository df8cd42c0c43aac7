package com.dranonor.sahih.al_muslim.entity;

/**
 * The {@code HomeObject} class represents the data model for a home screen item,
 * containing information such as titles, descriptions, and status flags.
 *
 * <p> Key features of this class include:
 * <ul>
 *     <li>{@code chapterName}: Name of the chapter associated with the home item</li>
 *     <li>{@code description}: Detailed description of the content</li>
 *     <li>{@code titleAR}: Title of the content in Arabic</li>
 *     <li>{@code titleEN}: Title of the content in English</li>
 *     <li>{@code isDownloaded}: Status flag indicating whether the content is downloaded or not</li>
 *     <li>{@code message}: Message associated with the home item (if any)</li>
 * </ul>
 */
public class HomeObject {

    private int id = 0;
    /**
     * Used as the key both for the network request and for the local database query of the
     * chapter's hadiths.
     */
    private String chapterName = "";
    private String description = "";
    private String titleAR = "";
    private String titleEN = "";
    /**
     * A string flag. The list screen treats only "1", ignoring case, as downloaded, and the empty
     * default means not downloaded.
     */
    private String isDownloaded = "";
    private String message = "";


    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIsDownloaded() {
        return isDownloaded;
    }

    public void setIsDownloaded(String isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitleAR() {
        return titleAR;
    }

    public void setTitleAR(String titleAR) {
        this.titleAR = titleAR;
    }

    public String getTitleEN() {
        return titleEN;
    }

    public void setTitleEN(String titleEN) {
        this.titleEN = titleEN;
    }
}
