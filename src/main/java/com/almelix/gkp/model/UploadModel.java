/*
 * Serializable upload result holding a file name and a base path; toString prints both in quotes.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

/**
 * Upload Image Model
 *
 */
public class UploadModel implements Serializable{
    public String fileName;
    public String basePath;

    @Override
    public String toString() {
        return "UploadModel{" +
                "fileName='" + fileName + '\'' +
                ", basePath='" + basePath + '\'' +
                '}';
    }
}
