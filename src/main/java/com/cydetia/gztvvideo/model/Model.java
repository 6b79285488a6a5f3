/*
 * Static entry point returning the shared DataModel instance.
 */
package com.cydetia.gztvvideo.model;

public class Model {
    public static DataModel getData() {

        return DataModel.getInstance();
    }
}
