/*
 * Content kinds; the slideshow fades in only IMAGE items.
 */
package com.zennolor.pavc.viera.view;

public enum MediaType {
    UNKNOWN,
    FOLDER_IMAGE,
    FOLDER_VIDEO,
    FOLDER_AUDIO,
    FOLDER_USER,
    FOLDER,
    IMAGE,
    VIDEO,
    AUDIO

}
