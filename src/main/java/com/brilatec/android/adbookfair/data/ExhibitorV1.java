/*
 * Plain serializable exhibitor record with an integer id, built from a name, a bio and contact
 * details and filled in further through setters. The only derived value is getSearchableText,
 * which joins name, bio and headline into one string.
 */
package com.brilatec.android.adbookfair.data;

import java.io.Serializable;

public class ExhibitorV1 implements Serializable {

    /**
     * Fixed serial number; changing it makes previously serialized instances fail to read with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 2153525047246814603L;
    /**
     * industryId and industryName are set separately, so nothing keeps them in agreement.
     */
    private int id, industryId;
    private String name, bio, materialLabel, materialLink, contactInfoTelephone, contactInfoEmail;
    private String headline, logoUrl, contactInfoWebsite, boothNumber, industryName;

    /**
     * Leaves industryId at 0 and headline, logo, material, website, booth and industry name null
     * until their setters run.
     */
    public ExhibitorV1(int id, String name, String bio, String contactInfoTelephone, String contactInfoEmail) {
        super();
        this.id = id;
        this.name = name;
        this.bio = bio;
        this.contactInfoTelephone = contactInfoTelephone;
        this.contactInfoEmail = contactInfoEmail;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public int getIndustryId() {
        return industryId;
    }

    public void setIndustryId(int industryId) {
        this.industryId = industryId;
    }

    public String getMaterialLabel() {
        return materialLabel;
    }

    public void setMaterialLabel(String materialLabel) {
        this.materialLabel = materialLabel;
    }

    public String getMaterialLink() {
        return materialLink;
    }

    public void setMaterialLink(String materialLink) {
        this.materialLink = materialLink;
    }

    public String getContactInfoTelephone() {
        return contactInfoTelephone;
    }

    public void setContactInfoTelephone(String contactInfoTelephone) {
        this.contactInfoTelephone = contactInfoTelephone;
    }

    public String getContactInfoEmail() {
        return contactInfoEmail;
    }

    public void setContactInfoEmail(String contactInfoEmail) {
        this.contactInfoEmail = contactInfoEmail;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getContactInfoWebsite() {
        return contactInfoWebsite;
    }

    public void setContactInfoWebsite(String contactInfoWebsite) {
        this.contactInfoWebsite = contactInfoWebsite;
    }

    public String getBoothNumber() {
        return boothNumber;
    }

    public void setBoothNumber(String boothNumber) {
        this.boothNumber = boothNumber;
    }

    /**
     * Parts are joined with single spaces, and a null part becomes the text "null". For example,
     * name "Acme", bio null and headline "Books" give "Acme null Books".
     */
    public String getSearchableText() {
        String searchableText = name + " " + bio + " " + headline;
        return searchableText;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIndustryName() {
        return industryName;
    }

    public void setIndustryName(String industryName) {
        this.industryName = industryName;
    }
}
