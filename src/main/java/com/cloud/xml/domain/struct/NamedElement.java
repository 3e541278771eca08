/*
 * Holds a tag name and a string attribute map and renders them as a bare JDOM element. A null or
 * empty name marks the element as notag while the name itself is still stored.
 */
package com.cloud.xml.domain.struct;

import com.cloud.xml.LibvritXmlException;
import com.cloud.xml.Util;
import com.cloud.xml.domain.istruct.IXmlDomain;

import java.util.HashMap;
import java.util.Map;

import org.jdom2.Element;

public class NamedElement implements IXmlDomain{

	private String tagName;
	private boolean notag;
	/**
	 * HashMap iteration order is unspecified, so attribute order in the output is not fixed.
	 */
	private Map<String,String> proMap = new HashMap<>();
	
	public NamedElement(String name){
		if(Util.isNullOrEmpty(name)){
			setNotag(true);
		}
		this.tagName = name;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String name) {
		this.tagName = name;
	}

	public boolean isNotag() {
		return notag;
	}

	public void setNotag(boolean notag) {
		this.notag = notag;
	}
	
	
	public void setAttribute(String key,String value){
		proMap.put(key, value);
	}
	
	
	public Map<String, String> getProMap() {
		return proMap;
	}

	public void setProMap(Map<String, String> proMap) {
		this.proMap = proMap;
	}

	protected void setElementAttribute(Element meElement){
		for (Map.Entry<String,String> eni : getProMap().entrySet()) {
			// Entries with null or empty values are skipped, so setAttribute(key, null) leaves the
			// attribute out.
			if(!Util.isNullOrEmpty(eni.getValue())){
				meElement.setAttribute(eni.getKey(), eni.getValue());
			}
		}
	}

	@Override
	public Element getElement() throws LibvritXmlException {
		// Throws for a notag element unless a name is supplied later through setTagName; setNotag
		// alone does not change this check.
		if(Util.isNullOrEmpty(getTagName())){
			throw new LibvritXmlException("can not get Element ,because Tagname is empty");
		}
		Element element = new Element(tagName);
		setElementAttribute(element);
		return element;
	}
	
	
	
	
}
