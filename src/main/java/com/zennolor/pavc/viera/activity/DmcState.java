/*
 * Holds the title, MIME type and selection flag of one list item, along with the activity it
 * belongs to. Callers set the fields after construction and read them back through the getters,
 * and a null passed to a setter is dropped so the previous value stays.
 */
package com.zennolor.pavc.viera.activity;

/**
 * State of loaded list and selected items
 */
public final class DmcState
{
    private String title;
    private String mimeType;
    private boolean selected;
    /**
     * Package-visible and assigned only in the constructor.
     */
    final DmsDmcActivity activity;
    
    /**
     * Strings start empty, not null. The setters ignore null, so the getters never return
     * null.
     */
    public DmcState(DmsDmcActivity inActivity)
    {
        activity = inActivity;
        title = "";
        mimeType = ""; 
        selected = false;
    }

    /**
     *  Get the title of the item
     */ 
    public final String getTitle()
    {
        return this.title;
    }
        
    /**
     *  Set the title of the item
     */ 
    public final void setTitle(String inTitle)
    {
        // A null argument keeps the current title, so the empty-string start value survives until
        // a real title arrives.
        if (inTitle != null)
        {
            this.title = inTitle;
        }
    }
   
    /**
     *  Set the selected state of the item
     */
    public final void setSelected(boolean inSelected)
    {
        this.selected = inSelected;
    }

    /**
     *  Get the MIME type of the item
     */ 
    public final String getMimeType()
    {
        return this.mimeType;
    }
     
    /**
     *  Set the MIME type of the item
     */ 
    public final void setMimeType(String inMimeType)
    {
        if (inMimeType != null)
        {
           this.mimeType = inMimeType;
        }
    }
        
    /**
     *  Get whether the item was selected
     */
    public final boolean isSelected()
    {
        return this.selected;
    }
}
