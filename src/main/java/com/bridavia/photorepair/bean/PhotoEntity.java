/*
 * Holds only a user id, which Gson writes as the request body.
 */
package com.bridavia.photorepair.bean;

/**
 * 用户，Gson 请求体 {"id":"..."}
 */
public class PhotoEntity {
    private String id;

    public void setId(String id) {
        this.id = id;
    }
}
