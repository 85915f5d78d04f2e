package com.samsung.android.app.simplesharing.linksharing.common.image.loader;

import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentType;

/**
 * One picture to load: the file's id, the uri it is loaded from (the cache's key too), its path
 * and type, and how big it is shown: priority 1 a shared file's picture, 2 a thumbnail, 3 a big
 * picture (the header, a preview). thumbnailUrl is a bigger picture of the same file.
 */
public class ImageRequest {

    private final int id;
    private final String uri;
    private final String filePath;
    private final ContentType contentType;
    private int priority = 2;
    private String thumbnailUrl;

    public ImageRequest(int id, String uri, String filePath, ContentType contentType) {
        this.id = id;
        this.uri = uri;
        this.filePath = filePath;
        this.contentType = contentType;
    }

    public int getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    public String getFilePath() {
        return filePath;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
