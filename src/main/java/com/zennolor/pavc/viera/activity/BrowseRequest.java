/*
 * Holds a browse request: an integer kind and a path, which stays null if the one-argument
 * constructor is used.
 */
package com.zennolor.pavc.viera.activity;

public final class BrowseRequest
{
    public String path;
    public int kind;
    
    public BrowseRequest(int inKind)
    {
        kind = inKind;
    }

    public BrowseRequest(int inKind, String inPath)
    {
        kind = inKind;
        path = inPath;
    }
}
