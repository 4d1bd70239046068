/*
 * Serializable pair of a file name and a base path; toString prints both in quotes.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

/**
 * image Model
 *
 */
public class ImageModel implements Serializable{
    public String fileName;
    public String basePath;

    @Override
    public String toString() {
        return "ImageModel{" +
                "fileName='" + fileName + '\'' +
                ", basePath='" + basePath + '\'' +
                '}';
    }
}
