package com.zennolor.pavc.viera.activity;

/**
 * State of loaded list and selected items
 */
public final class DmcState
{
    private String path;
    private String name;
    private boolean selected;
    final DmsDmcActivity activity;
    
    /**
     * Strings start empty, not null. The setters ignore null, so getPath and getName never return
     * null.
     */
    public DmcState(DmsDmcActivity inActivity)
    {
        activity = inActivity;
        path = "";
        name = ""; 
        selected = false;
    }

    /**
     *  Get the path of the item
     */ 
    public final String getPath()
    {
        return this.path;
    }
        
    /**
     *  Set the path of the item
     */ 
    public final void setPath(String inPath)
    {
        if (inPath != null)
        {
            this.path = inPath;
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
     *  Get the name of the item
     */ 
    public final String getName()
    {
        return this.name;
    }
     
    /**
     *  Set the name of the item
     */ 
    public final void setName(String inName)
    {
        if (inName != null)
        {
           this.name = inName;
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
