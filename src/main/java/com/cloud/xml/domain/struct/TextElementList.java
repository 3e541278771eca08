/*
 * Extends a single text element with an ordered list of child text elements. getElement takes the
 * parent's own element and appends each child's element in list order.
 */
package com.cloud.xml.domain.struct;

import com.cloud.xml.LibvritXmlException;
import com.cloud.xml.domain.istruct.ITextElementList;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

public class TextElementList extends TextElement implements ITextElementList{


	public TextElementList(String name) {
		super(name);
	}
	
	/**
	 * Keeps the caller's list itself, so later addTextElement calls also change that list.
	 */
	public TextElementList(String name,List<TextElement> myElements) {
		super(name);
		this.myElements = myElements;
	}


	private List<TextElement> myElements;
	
	
	

	public List<TextElement> getElements() {
		return myElements;
	}

	public void setElements(List<TextElement> Elements) {
		this.myElements = Elements;
	}
	
	
	public void addTextElement(TextElement elementi){
		if(myElements==null){
			myElements = new ArrayList<>();
		}
		myElements.add(elementi);
	}
	
	/**
	 * Requires at least one added or set element; while the list is null the loop throws
	 * NullPointerException.
	 */
	public void setListAttribute(String key,String value){
		for(TextElement nei:myElements){
			nei.setAttribute(key, value);
		}
	}

	/**
	 * Returns an empty list, never null, when nothing was added; an exception from any child's
	 * getElement aborts the whole conversion.
	 */
	public List<Element> textElementsToDocElements() throws LibvritXmlException{
		List<Element> docelements = new ArrayList<>();
		if(myElements!=null){
			for(TextElement nei:myElements){			
				docelements.add(nei.getElement());
			}
		}
		return docelements;
	}
	
	@Override
	public Element getElement() throws LibvritXmlException {
		Element meElement = super.getElement();
		if(myElements!=null&&myElements.size()>0){
			List<Element> textElementsToDocElements = textElementsToDocElements();
			for (Element ei : textElementsToDocElements) {
				meElement.addContent(ei);
			}
			return meElement;
		}else{
			return meElement;
		}
	}

	
	
}
