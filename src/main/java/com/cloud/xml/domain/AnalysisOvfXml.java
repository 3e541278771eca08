/*
 * Parses OVF descriptor XML with JDOM and collects disk capacities, CPU count and memory size.
 * generateVmDataFromXml resets the static results, builds the document, and passes the root to
 * handleNode. handleNode maps leaf children to their text and hands each child that has children
 * of its own to handleListNode. handleListNode fills the static fields that the getters read.
 * Because the results are shared static state, parsing is synchronized, and a caller should read
 * the results before another parse resets them.
 */
package com.cloud.xml.domain;

import com.system.SystemException;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.InputSource;

/**
 * 
 * <p>
 * Description:此类的作用：对OVF文件进行解析。
 * </p>
 * 
 * 
 */

public class AnalysisOvfXml {
	/**
	 * vdisk：虚拟机各磁盘的容量；
	 * 数据类型：List<String>
	 */
	static List<String> vdisk = new ArrayList<String>();
	/**
	 * requestnum：cpu数量
	 * 数据类型：long
	 */
	static  long requestnum = 0L;
	/**
	 * memorysize：内存大小
	 * 数据类型：long
	 */
	static  long memorysize = 0L;
    /**
     * value：获取节点cpu和内存属性值
     * 数据类型：int
     */
    static int value = 0;
    
	/**
	 * 从xml中解析出虚拟机信息
	 * @param reader
	 * @return
	 */
	@SuppressWarnings("null")
	public static synchronized Map<String,Object>  generateVmDataFromXml(Reader reader){
		// Each parse starts from an empty disk list and zero counts; parses run one at a time.
		vdisk = new ArrayList<String>();
		requestnum = 0L;
		memorysize = 0L;
		Document doc = null;
		try {
			InputSource is = new InputSource(reader);
			SAXBuilder builder = new SAXBuilder();
			//禁止加载外部实体和外部DTD
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Malformed XML and read failures surface as an unchecked SystemException rather than
			// a checked exception.
			doc = builder.build(is);
		} catch (JDOMException e) {
			throw new SystemException(e);
		} catch (IOException e) {
			throw new SystemException(e);
		}
		Map<String,Object> medataMap = new HashMap<String,Object>(); 
		Element root = doc.getRootElement();
		handleNode(root,medataMap);
		return medataMap;
	}
		
	private static void handleNode(Element root,Map<String,Object> medataMap){
		List<Element> childs = root.getChildren();
		// Only the root's direct children become map keys.
		for (Element ei : childs) {
			// A child with nested elements maps to a list, but the disk and hardware values found
			// below it go into the static fields, not into that list.
			if(ei.getChildren().size() > 0){
				List<Map<String,Object>> sub = new ArrayList<Map<String,Object>>();
				//处理带有子节点的节点
				handleListNode(ei,sub);
				medataMap.put(ei.getName(), sub);
			}else{
				String text = ei.getText();
				// Blank or whitespace-only text leaves no key, and when names repeat, the later
				// element's value overwrites the earlier one.
				if(text!=null&&!text.trim().equals("")){
					medataMap.put(ei.getName(), text);
				}	
			}
		}	
	}
			 
	/*处理带有子节点的Element对象：
	从<Disk>节点中收集磁盘容量，从<VirtualHardwareSection>中收集cpu数量和内存大小，
	结果保存在静态字段中。
	*/
	@SuppressWarnings("unchecked")
	private static void handleListNode(Element node, List<Map<String, Object>> sub) {
		// Looks only one level down: Disk must be a direct child of node, and Item elements must
		// be direct children of VirtualHardwareSection.
		List<Element> childs = node.getChildren();
	    for (Element ei : childs) {
	        //遍历到<Disk>节点时，
	    	//获取并保存虚拟机硬盘的大小，例如capacity="107374182400"表示硬盘大小为100G 
   	    	if(ei.getName().equals("Disk")){
   	    		// Every capacity attribute on a Disk is appended to the static vdisk list, which
   	    		// each parse starts anew.
   	    		List<Attribute> list=ei.getAttributes();//获取属性和属性值分别为：fileRef="file1"  capacity="107374182400"
			    // Capacity is kept as the raw string, so values beyond int range, like the example
			    // above, stay intact.
			    for(Attribute attribute: list){
			    	if(attribute.getName().equals("capacity")){
			    		vdisk.add(attribute.getValue());
			    	} 
			   }
    	    }
	    	//遍历到<VirtualHardwareSection>
    	    if(ei.getName().equals("VirtualHardwareSection")){
    	    	 List<Element> list=ei.getChildren();
    	    	 for (Element element : list) {
    	    		 if("Item".equals(element.getName())){
    	    			 List<Element> attributes=element.getChildren(); 
    	    			 for(Element element2:attributes){
    	    				if("VirtualQuantity".equals(element2.getName())){//判断获取cpu和内存属性
    	    			    // The text must be a whole number in int range, or
    	    			    // NumberFormatException escapes the parse.
    	    			    value=Integer.parseInt(element2.getValue());
    	    			     // Quantities 4 then 4096 give requestnum 4 and memorysize 4096, and
    	    			     // with several Items the last value of each kind wins.
    	    			     if(value>=100){//区分memorysize和requestnum
    	    			         memorysize=value; 
    	    			     }else{
    	    			         requestnum = value;		
    	    			     }      
   	    				}
    	    			 }
  	    			}
				}
    	     }
		   } 
    } 
    /***********************************************
	                    AnalysisOvfXml的get和set方法
	 ***********************************************/
	public static long getRequestnum() {
		return requestnum;
	}

	/**
	 * Returns the static list itself, not a copy; a later parse assigns a fresh list, so a list
	 * returned earlier keeps its contents.
	 */
	public static List<String> getVdisk() {
		return vdisk;
	}

	public static void setVdisk(List<String> vdisk) {
		AnalysisOvfXml.vdisk = vdisk;
	}

	public static void setRequestnum(long requestnum) {
		AnalysisOvfXml.requestnum = requestnum;
	}

	public static long getMemorysize() {
		return memorysize;
	}

	public static void setMemorysize(long memorysize) {
		AnalysisOvfXml.memorysize = memorysize;
	}
}
