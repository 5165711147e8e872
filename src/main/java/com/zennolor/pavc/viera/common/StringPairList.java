/*
 * Keeps name/value string pairs in two parallel lists that add fills together, so index i of names
 * matches index i of values and getCount gives the pair count. Indexes outside 0 to getCount()-1
 * make List.get throw IndexOutOfBoundsException.
 */
package com.zennolor.pavc.viera.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class StringPairList implements Serializable {
    private List names = null;
    private List values = null;

    public StringPairList(){
    	names = new ArrayList();
    	values = new ArrayList();
	}

	public final int getCount() {
		return names.size();
	}

	public final String getNameAt(int idx){
		return (String) names.get(idx);
	}

	public final void add(String name, String value){
		names.add(name);
		values.add(value);
	}

	public final void clear(){
		if ((names != null) && (values != null)){
			names.clear();
			values.clear();
		}
	}

	public final String getValueAt(int idx){
		return (String) values.get(idx);
	}

}
