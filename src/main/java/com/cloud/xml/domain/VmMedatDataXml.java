/*
 * Builds, signs and reads back a virtual machine's metadata as XML. buildVmMetaDataXml reads a
 * VM's attributes and its related vdisk and vnic records from BundleUtil.getGridData() and prints
 * a "vm" document with an empty vm.encrypt element. buildVmMetaDataXmlSign parses that text and
 * fills vm.encrypt with MD5Util.getMD5 of the whole input string, and buildVmMetaDataXmlNoSign
 * blanks it again. generateVmDataFromXml turns a document into nested maps through the mutually
 * recursive handleNode and handleListNode. Every parser here rejects input that has a DOCTYPE
 * declaration.
 */
package com.cloud.xml.domain;

import com.cloud.xml.BundleUtil;
import com.cloud.xml.LibvritXmlException;
import com.cloud.xml.domain.struct.DocXmlComponent;
import com.cloud.xml.domain.struct.TextElement;
import com.platform.util.MD5Util;
import com.system.SystemException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

/**
 * 实例元数据生成器
 *
 */
public class VmMedatDataXml {
	private static final Logger logger = LoggerFactory.getLogger(VmMedatDataXml.class);

	public static String buildVmMetaDataXml(String vmId) {
		String res = "";
		DocXmlComponent docDomain = generateDocumentXmlComponent(vmId);
		Document doc = null;
		try {
			// getElement throws the checked LibvritXmlException, so it is logged here and rethrown
			// as the unchecked SystemException.
			doc = new Document(docDomain.getElement());
		} catch (LibvritXmlException e) {
			logger.error("生成虚拟机Xml基础结构异常:", e);
			throw new SystemException(e);
		}
		XMLOutputter XMLOut = new XMLOutputter();
		try {
			// The pretty format indents the output, and the encoding set here is the one named in
			// the printed XML declaration.
			Format f = Format.getPrettyFormat();
			f.setEncoding("UTF-8");
			XMLOut.setFormat(f);
			res = XMLOut.outputString(doc);
		} catch (Exception e) {
			logger.error("生成虚拟机DomainXml异常:", e);
			throw new SystemException(e);
		}
		return res;
	}

	/**
	 * The digest covers the input text exactly as given, including its current vm.encrypt content
	 * and whitespace. If vm.encrypt is missing, getChild returns null, and the resulting
	 * NullPointerException is turned into a SystemException just as a parse error is.
	 */
	public static String buildVmMetaDataXmlSign(String xml) {
		StringReader reader = new StringReader(xml);
		InputSource source = new InputSource(reader);
		SAXBuilder saxBuilder = new SAXBuilder();
		Document doc = null;
		try {
			saxBuilder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			doc = saxBuilder.build(source);
			Element root = doc.getRootElement();
			root.getChild("vm.encrypt").setText(MD5Util.getMD5(xml));
		} catch (Exception e) {
			logger.error("生成虚拟机元数据签名异常:", e);
			throw new SystemException("虚拟机元数据签名失败");
		}

		XMLOutputter XMLOut = new XMLOutputter();
		String res = "";
		try {
			Format f = Format.getPrettyFormat();
			f.setEncoding("UTF-8");
			XMLOut.setFormat(f);
			res = XMLOut.outputString(doc);
		} catch (Exception e) {
			logger.error("生成虚拟机DomainXml异常:", e);
			throw new SystemException("生成虚拟机DomainXml异常");
		}
		return res;
	}

	/**
	 * Runs the same parse and print as buildVmMetaDataXmlSign, but sets the element's text to the
	 * empty string.
	 */
	public static String buildVmMetaDataXmlNoSign(String xml) {
		StringReader reader = new StringReader(xml);
		InputSource source = new InputSource(reader);
		SAXBuilder saxBuilder = new SAXBuilder();
		Document doc = null;
		try {
			saxBuilder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			doc = saxBuilder.build(source);
			Element root = doc.getRootElement();
			root.getChild("vm.encrypt").setText("");
		} catch (Exception e) {
			logger.error("生成虚拟机元数据签名异常:", e);
		}

		XMLOutputter XMLOut = new XMLOutputter();
		String res = "";
		try {
			Format f = Format.getPrettyFormat();
			f.setEncoding("UTF-8");
			XMLOut.setFormat(f);
			res = XMLOut.outputString(doc);
		} catch (Exception e) {
			logger.error("生成虚拟机DomainXml异常:", e);
			throw new SystemException(e);
		}
		return res;
	}

	/**
	 * The input is trimmed first because whitespace before an XML declaration fails the parse. For
	 * example,
	 * <vm><vm.name>a</vm.name><vm.vdisks><vm.vdisk><vdisk.id>1</vdisk.id></vm.vdisk></vm.vdisks></vm>
	 * yields {vm.name=a, vm.vdisks=[{vdisk.id=1}]}.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> generateVmDataFromXml(String xmlString) {
		Document doc = null;
		try {
			StringReader sReader = new StringReader(xmlString.trim());
			InputSource is = new InputSource(sReader);
			SAXBuilder saxBuilder = new SAXBuilder();
			saxBuilder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			doc = saxBuilder.build(is);
		} catch (JDOMException e) {
			logger.error(xmlString);
			logger.error("生成虚拟机元数据XML异常:", e);
			throw new SystemException(e);
		} catch (IOException e) {
			logger.error(xmlString);
			logger.error("生成虚拟机元数据IO异常:", e);
			throw new SystemException(e);
		}
		Map<String, Object> medataMap = new HashMap<String, Object>();
		Element root = doc.getRootElement();
		handleNode(root, medataMap);
		return medataMap;
	}

	/**
	 * A child that has element children becomes a list stored under its name. A leaf child becomes
	 * its text, and leaves whose text is empty or only whitespace are left out. A repeated name
	 * overwrites the earlier entry, because put keeps the last value.
	 */
	@SuppressWarnings("unchecked")
	private static void handleNode(Element root, Map<String, Object> medataMap) {
		List<Element> childs = root.getChildren();
		for (Element ei : childs) {
			if (ei.getChildren().size() > 0) {
				List<Map<String, Object>> sub = new ArrayList<>();
				handleListNode(ei, sub);
				medataMap.put(ei.getName(), sub);
			} else {
				String text = ei.getText();
				if (text != null && !text.trim().equals("")) {
					medataMap.put(ei.getName(), text);
				}
			}
		}
	}

	/**
	 * Only children that have element children of their own become maps, so
	 * <vm.vdisks><x>1</x></vm.vdisks> gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	private static void handleListNode(Element node, List<Map<String, Object>> sub) {
		List<Element> childs = node.getChildren();
		for (Element ei : childs) {
			if (ei.getChildren().size() > 0) {
				Map<String, Object> childmap = new HashMap<>();
				handleNode(ei, childmap);
				sub.add(childmap);
			}
		}
	}

	/**
	 * Each VM attribute becomes a text child named by its key. The vdisk and vnic lists follow,
	 * and vm.encrypt is added empty as the slot that buildVmMetaDataXmlSign fills.
	 */
	private static DocXmlComponent generateDocumentXmlComponent(String vmId) {
		DocXmlComponent vm = new DocXmlComponent("vm");
		Map<String, String> vmInfo = BundleUtil.getGridData().getResInfo(vmId);
		for (String key : vmInfo.keySet()) {
			TextElement element = new TextElement(key);
			element.setText(vmInfo.get(key));
			vm.addTextElement(element);
		}
		handleList(vmId, vm, vmInfo, "vm.vdisks", "vdisk.vmid");
		handleList(vmId, vm, vmInfo, "vm.vnics", "vnic.vmid");
		TextElement element = new TextElement("vm.encrypt");
		element.setText("");
		vm.addTextElement(element);
		return vm;
	}

	private static void handleList(String vmId, DocXmlComponent vm, Map<String, String> vmInfo, String docName,
			String relationId) {
		List<Map<String, String>> vsubList = BundleUtil.getGridData().searchRes(relationId, vmId);
		// When the search returns null or nothing, no container element is written at all.
		if (vsubList != null && vsubList.size() > 0) {
			DocXmlComponent vmElements = new DocXmlComponent(docName);
			for (Map<String, String> viMap : vsubList) {
				// each entry is named after docName without its trailing "s"
				DocXmlComponent docEi = new DocXmlComponent(docName.substring(0, docName.length() - 1));
				for (String key : viMap.keySet()) {
					TextElement attri = new TextElement(key);
					attri.setText(viMap.get(key));
					docEi.addTextElement(attri);
				}
				vmElements.addDocComponentElement(docEi);
			}
			vm.addDocComponentElement(vmElements);
		}
	}

}
