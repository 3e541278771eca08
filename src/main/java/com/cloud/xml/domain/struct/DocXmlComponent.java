/*
 * Models a nested XML node that holds text elements and child components. getElement builds its
 * own tag with text children, then appends each child component's output, recursing through
 * comonentsToDocElements. A child marked notag gets no wrapper element; its contents are lifted
 * into the parent instead.
 */
package com.cloud.xml.domain.struct;

import com.cloud.xml.LibvritXmlException;
import com.cloud.xml.domain.istruct.IXmlDocComponentList;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

public class DocXmlComponent extends TextElementList implements IXmlDocComponentList{
	
	public DocXmlComponent(String name) {
		super(name);
	}
	
	public DocXmlComponent(String name,List<TextElement> myElements) {
		super(name,myElements);
	}

	/**
	 * Created lazily by addDocComponentElement and null until then, which both conversion methods
	 * treat as no children.
	 */
	public List<DocXmlComponent> childComponents;
	
	public void addDocComponentElement(DocXmlComponent elementi){
		if(childComponents==null){
			childComponents = new ArrayList<>();
		}
		childComponents.add(elementi);
	}

	public List<DocXmlComponent> getChildComponents() {
		return childComponents;
	}

	public void setChildComponents(List<DocXmlComponent> childComponents) {
		this.childComponents = childComponents;
	}

	
	/**
	 * Child components are appended after the text children produced by the parent class.
	 */
	public Element getElement() throws LibvritXmlException {
			Element meElement = super.getElement();
			if(childComponents!=null&&childComponents.size()>0){
			List<Element> comonentsToDocElements = comonentsToDocElements();
			for (Element ei : comonentsToDocElements) {
				meElement.addContent(ei);
			}
			return meElement;
		}else{
			return meElement;
		}
	}
	
	
	

	public List<Element> comonentsToDocElements() throws LibvritXmlException {
		List<Element> docelements = new ArrayList<>();
		if(childComponents==null||childComponents.size()<1){
			return docelements;
		}else{
			for(DocXmlComponent nei:childComponents){		
				// a component without a tag contributes its contents directly to this level
				if(nei.isNotag()){
					List<Element> comonentsToList = nei.comonentsToDocElements();
					// Text elements go before nested components, so a notag child with texts a, b
					// and a component disk gives the parent a, b, disk in that order.
					for (Element exx : nei.textElementsToDocElements()) {
						docelements.add(exx);
					}
					if(comonentsToList!=null&&comonentsToList.size()>0){
						for (Element exx : comonentsToList) {
							docelements.add(exx);
						}
					}
				}else{
					docelements.add(nei.getElement());
				}
			}
			return docelements;
		}
	}
	

	
}
