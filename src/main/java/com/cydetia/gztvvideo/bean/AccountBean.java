/*
 * Declares an account model with no fields or methods.
 */
package com.cydetia.gztvvideo.bean;

public class AccountBean {
}
