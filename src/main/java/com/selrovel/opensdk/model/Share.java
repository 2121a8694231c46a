/*
 * Each of the six public factories passes its arguments to createLink or createLocalImage, and the
 * two fill different fields. Friend and session factories pass receiverId on unchanged. Feed
 * factories pass null. A link share leaves imageData and fileName null. An image share leaves
 * title, description, link and picture null, so only setters fill them later.
 */
package com.selrovel.opensdk.model;

/**
 * One message to share: a link, or a local image that the share service uploads first. The
 * receiver is empty when the user chooses it in the app; feed shares have none. The service sends
 * the getters' values as JSON.
 */
public class Share {
    private String receiverId;
    private String title;
    private String description;
    private String content;
    private String link;
    private String picture;
    private String thumbnail;
    /**
     * The caller's array is stored as it is, not copied, by both createLocalImage and
     * setImageData.
     */
    private byte[] imageData;
    private String fileName;

    /**
     * Builds exactly what createLinkToSession builds for the same arguments.
     */
    public static Share createLinkToFriend(String receiverId, String title, String desc, String link, String picture) {
        return createLink(receiverId, title, desc, link, picture);
    }

    public static Share createLinkToSession(String receiverId, String title, String desc, String link, String picture) {
        return createLink(receiverId, title, desc, link, picture);
    }

    public static Share createLinkToFeed(String title, String desc, String link, String picture) {
        return createLink(null, title, desc, link, picture);
    }

    /**
     * Builds exactly what createLocalImageToSession builds for the same arguments.
     */
    public static Share createLocalImageToFriend(String receiverId, byte[] data, String fileName) {
        return createLocalImage(receiverId, data, fileName);
    }

    public static Share createLocalImageToSession(String receiverId, byte[] data, String fileName) {
        return createLocalImage(receiverId, data, fileName);
    }

    public static Share createLocalImageToFeed(byte[] data, String fileName) {
        return createLocalImage(null, data, fileName);
    }

    /**
     * content, thumbnail, imageData and fileName stay null here.
     */
    private static Share createLink(String receiverId, String title, String desc, String link, String picture) {
        Share share = new Share();
        share.receiverId = receiverId;
        share.title = title;
        share.description = desc;
        share.link = link;
        share.picture = picture;
        return share;
    }

    /**
     * title, description, content, link, picture and thumbnail stay null here.
     */
    private static Share createLocalImage(String receiverId, byte[] data, String fileName) {
        Share share = new Share();
        share.receiverId = receiverId;
        share.imageData = data;
        share.fileName = fileName;
        return share;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * What the share shows: its link, or for an image share the uploaded picture.
     */
    public String getMediaData() {
        return link != null ? link : picture;
    }
}
