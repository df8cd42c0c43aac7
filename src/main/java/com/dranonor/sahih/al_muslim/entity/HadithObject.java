package com.dranonor.sahih.al_muslim.entity;

/**
 * The {@code HadithObject} class represents a model for a Hadith, containing all relevant data including:
 * <ul>
 *     <li>{@code id}: The identifier of the Hadith.</li>
 *     <li>{@code chapterName}: The name of the chapter where the Hadith is categorized.</li>
 *     <li>{@code hadithAr}: The Hadith text in Arabic.</li>
 *     <li>{@code hadithEn}: The Hadith text in English.</li>
 *     <li>{@code hadithUR}: The Hadith text in Urdu.</li>
 *     <li>{@code hadithNumber}: The Hadith number in the respective book.</li>
 *     <li>{@code favourite}: A flag indicating whether the Hadith is marked as favorite by the user.</li>
 * </ul>
 *
 */
public class HadithObject {

    /**
     * Fields default to empty strings, not null, so string calls such as toLowerCase in the search
     * filter are safe on unset values.
     */
    private int id = 0;
    private String chapterName = "";
    private String hadithAr = "";
    private String hadithEn = "";
    private String hadithUR = "";
    /**
     * Kept as a string, so any numeric ordering must parse it first.
     */
    private String hadithNumber = "";
    /**
     * Stored as a string flag. The values that mean favourite are decided by the code that reads
     * it.
     */
    private String favourite = "";


    /**
     * <b> The {@code getChapterName()} function returns the chapter name
     * associated with the current hadith item. </b>
     *
     * @return The function is returning the chapterName value.
     */
    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getFavourite() {
        return favourite;
    }

    public void setFavourite(String favourite) {
        this.favourite = favourite;
    }

    public String getHadithAr() {
        return hadithAr;
    }

    public void setHadithAr(String hadithAr) {
        this.hadithAr = hadithAr;
    }

    public String getHadithEn() {
        return hadithEn;
    }

    public void setHadithEn(String hadithEn) {
        this.hadithEn = hadithEn;
    }

    public String getHadithNumber() {
        return hadithNumber;
    }

    public void setHadithNumber(String hadithNumber) {
        this.hadithNumber = hadithNumber;
    }

    public String getHadithUR() {
        return hadithUR;
    }

    public void setHadithUR(String hadithUR) {
        this.hadithUR = hadithUR;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
