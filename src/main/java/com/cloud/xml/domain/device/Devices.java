/*
 * Builds the "devices" element of a libvirt-style domain XML from two maps. The attributes map
 * holds VM settings plus the "vdisks", "vnics", "snapshots" and "vm.graphic" lists, and the param
 * map holds per-run values such as the SR-IOV PCI list, the Ceph secret uuid and the file-backup
 * flag. processDevices is the entry point and appends children in a fixed order: controllers, data
 * disks, cdrom, floppy, NICs or PCI host devices, serial/input/channel devices, graphics and
 * finally the memory balloon. Storage and image locations are looked up through the IGridData
 * service obtained from Activator. Missing required data is reported by throwing SystemException.
 */
package com.cloud.xml.domain.device;

import com.cloud.xml.Util;
import com.cloud.xml.domain.device.network.VirtureNetWork;
import com.cloud.xml.domain.struct.DocXmlComponent;
import com.cloud.xml.domain.struct.TextElement;
import com.grid.gridinfo.IGridData;
import com.grid.gridinfo.impl.Activator;
import com.system.SystemException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Devices extends DocXmlComponent {
	@SuppressWarnings("unused")
	private static final Logger logger = LoggerFactory.getLogger(Devices.class);
	public Devices() {
		// The string handed to the parent is the tag name this component is written under.
		super("devices");
	}
	
	
	@SuppressWarnings("unchecked")
	public void processDevices(Map<String, Object> attributes, Map<String, Object> param){
		addControllers(attributes);
		
		processDisk(attributes, param);
		
        processVirtualNetwork(attributes, param);
		
		processCharactorDevice(attributes);
		
		processGraphic(attributes);
		
		// The balloon is always added last with model virtio and a stats period of 1, which
		// libvirt reads as one second.
		MemBalloon memBalloon = new MemBalloon();
		memBalloon.setAttribute("model", "virtio");
		TextElement stats = new TextElement("stats");
		stats.setAttribute("period", "1");
		memBalloon.addTextElement(stats);
		addDocComponentElement(memBalloon);
	}
	
	/**
	 * Adds a pci-root controller, then a pci-bridge placed at domain 0, bus 0x00, slot 0x03,
	 * function 0, then the USB controllers, then one Controller with no attributes set by this
	 * method.
	 */
	private void addControllers(Map<String, Object> attributes) {
		Controller pciController = new Controller();
		pciController.setAttribute("type", "pci");
        pciController.setAttribute("model", "pci-root");
        addDocComponentElement(pciController);
        
        Controller pciBridge = new Controller();
        pciBridge.setAttribute("type", "pci");
        pciBridge.setAttribute("model", "pci-bridge");
        TextElement model = new TextElement("model");
        model.setAttribute("name", "pci-bridge");
        TextElement target = new TextElement("target");
        target.setAttribute("chassisNr", "1");
        TextElement address = new TextElement("address");
        address.setAttribute("type", "pci");
        address.setAttribute("domain", "0x0000");
        address.setAttribute("bus", "0x00");
        address.setAttribute("slot", "0x03");
        address.setAttribute("function", "0x0");
        pciBridge.addTextElement(model);
        pciBridge.addTextElement(target);
        pciBridge.addTextElement(address);
        addDocComponentElement(pciBridge);
        
        addUSBController(attributes);
        
        Controller idecontroller = new Controller();
        addDocComponentElement(idecontroller);
	} 
	
	
	private void addUSBController(Map<String, Object> attributes) {
		// Only the presence of the key is tested, so "vm.usb3.enable" mapped to "false" still
		// selects the single nec-xhci controller.
		if(attributes.containsKey("vm.usb3.enable")){
			Controller usbNecController = new Controller();
			usbNecController.setAttribute("type", "usb");
			usbNecController.setAttribute("model", "nec-xhci");
			addDocComponentElement(usbNecController);
		}else{
			// Without the key, a USB2 set is written: one ich9-ehci1 plus three ich9-uhci
			// companions numbered 1 to 3.
			Controller usbEhciController = new Controller();
			usbEhciController.setAttribute("type", "usb");
			usbEhciController.setAttribute("model", "ich9-ehci1");
			addDocComponentElement(usbEhciController);
			Controller usb = new Controller();
			usb.setAttribute("type", "usb");
			usb.setAttribute("model", "ich9-uhci1");
			addDocComponentElement(usb);
			Controller usb2 = new Controller();
			usb2.setAttribute("type", "usb");
			usb2.setAttribute("model", "ich9-uhci2");
			addDocComponentElement(usb2);
			Controller usb3 = new Controller();
			usb3.setAttribute("type", "usb");
			usb3.setAttribute("model", "ich9-uhci3");
			addDocComponentElement(usb3);
		}
	}
	
	
	private void processCharactorDevice(Map<String, Object> attributes) {
		Object vmredirectenable = attributes.get("vm.redirectenable");
		// The value must be exactly the String "true"; a Boolean true or "TRUE" fails equals, and
		// no virtio-serial controller or serial log file is added.
		if(vmredirectenable!=null && "true".equals(vmredirectenable)){
			Controller serialController = new Controller();
			serialController.setAttribute("type", "virtio-serial");
			addDocComponentElement(serialController);

			DocXmlComponent serial0 = new DocXmlComponent("serial");
			serial0.setAttribute("type", "file");
			TextElement source = new TextElement("source");
			// The log file is named after vm.id; when vm.id is absent, string concatenation writes
			// "null.log".
			source.setAttribute("path", "/var/log/vm_redirect/" + attributes.get("vm.id") + ".log");
			serial0.addTextElement(source);
			TextElement target0 = new TextElement("target");
			target0.setAttribute("port", "0");
			serial0.addTextElement(target0);
			addDocComponentElement(serial0);
		}
		// <input type='tablet' bus='usb'/>
		TextElement usbElement = new TextElement("input");
		usbElement.setAttribute("type", "tablet");
		usbElement.setAttribute("bus", "usb");
		addTextElement(usbElement);
		
		TextElement mouse = new TextElement("input");
		mouse.setAttribute("type", "mouse");
		mouse.setAttribute("bus", "ps2");
		addTextElement(mouse);
		
		// The guest-agent channel binds a unix socket named after vm.id and is addressed to
		// virtio-serial controller 0, port 1. It is added even when the redirect branch above did
		// not add a virtio-serial controller.
		DocXmlComponent channel = new DocXmlComponent("channel");
		channel.setAttribute("type", "unix");
		TextElement source2 = new TextElement("source");
		source2.setAttribute("mode", "bind");
		source2.setAttribute("path", "/var/lib/libvirt/qemu/channel/target/" + attributes.get("vm.id") + ".org.qemu.guest_agent.0");
		channel.addTextElement(source2);
		TextElement target4 = new TextElement("target");
		target4.setAttribute("type", "virtio");
		target4.setAttribute("name", "org.qemu.guest_agent.0");
		channel.addTextElement(target4);
		TextElement address = new TextElement("address");
		address.setAttribute("type", "virtio-serial");
		address.setAttribute("controller", "0");
		address.setAttribute("bus", "0");
		address.setAttribute("port", "1");
		channel.addTextElement(address);
		addDocComponentElement(channel);
	}
	
	
	@SuppressWarnings("unchecked")
	private void processGraphic(Map<String, Object> attributes) {
		if(attributes.containsKey("vm.graphic")){
			List<Map<String, Object>> graphics = (List<Map<String, Object>>) attributes.get("vm.graphic");
			for (Map<String, Object> graphic : graphics) {
				addGraphic(graphic);
			}
		}else{
			addSingleGraphic(attributes);
		}	
	}
	
	/**
	 * Types are matched case-insensitively but written as given, so "VNC" takes the vnc branch and
	 * is written as type "VNC". A null or empty type still appends a graphics element with no
	 * attributes. An unrecognised type gets only its type attribute.
	 */
	private void addGraphic(Map<String, Object> attributes) {
		GraphicDevices graphicDevices = new GraphicDevices();
		String type = (String)attributes.get("vm.graphic.type");
		if(!Util.isNullOrEmpty(type)){
			graphicDevices.setAttribute("type", type);
			if("vnc".equalsIgnoreCase(type)){
				// An empty password or "111111" is not written, so the device has no password and
				// listens on the loopback address only.
				if(attributes.get("vm.vncpasswd")!=null && !"".equals(attributes.get("vm.vncpasswd")) && !"111111".equals(attributes.get("vm.vncpasswd"))){
					graphicDevices.setAttribute("passwd", (String)attributes.get("vm.vncpasswd"));
				}
				graphicDevices.setAttribute("autoport", "yes");
				graphicDevices.setAttribute("listen", graphicDevices.getProMap().containsKey("passwd") ? "0.0.0.0" : "127.0.0.1");
			}else if("spice".equalsIgnoreCase(type)){
				// For spice, no listen address or password is set; a listen child points at the
				// network named "rednet".
				TextElement listen = new TextElement("listen");
				listen.setAttribute("type", "network");
				listen.setAttribute("network", "rednet");
				graphicDevices.addTextElement(listen);
			}else if("sdl".equalsIgnoreCase(type)){
				graphicDevices.setAttribute("display", ":0.0");
			}else if("rdp".equalsIgnoreCase(type)){
				graphicDevices.setAttribute("autoport", "yes");
				graphicDevices.setAttribute("multiUser", "yes");
			}else if("desktop".equalsIgnoreCase(type)){
				graphicDevices.setAttribute("fullscreen", "yes");
			}
		}
		addDocComponentElement(graphicDevices);
	}
	
	/**
	 * @描述：只针对单个图形设备使用（无desktop属性）
	 */
	private void addSingleGraphic(Map<String, Object> attributes) {
		GraphicDevices graphicDevices = new GraphicDevices();
		Object gtype = attributes.get("vm.connection.type");
		String contype = (String)gtype;
		if(gtype!=null && !"".equals(contype.trim())){
			graphicDevices.setAttribute("type", contype.toLowerCase());
		}else{
			graphicDevices.setAttribute("type", "vnc");
		}
		String vncpassword = (String) attributes.get("vm.vncpasswd");
		if(vncpassword!=null && !"".equals(vncpassword) && !"111111".equals(vncpassword)){
			graphicDevices.setAttribute("passwd", vncpassword);
		}
		graphicDevices.setAttribute("autoport", "yes");
		// Without a password the device listens on the loopback address only.
		graphicDevices.setAttribute("listen", graphicDevices.getProMap().containsKey("passwd") ? "0.0.0.0" : "127.0.0.1");
		addTextElement(graphicDevices);
	}
	
	/**
	 * @描述：VirtureNetWork设备
	 */
	@SuppressWarnings("unchecked")
	private void processVirtualNetwork(Map<String, Object> attributes, Map<String, Object> param) {
		int i = 0;
		//本次只是备份镜像创建一个虚拟机
		if(param.containsKey("isFileBackup") && "true".equals((String)param.get("isFileBackup"))){
			return;
		}
		if(!attributes.containsKey("vnics"))
			return;
		List<Map<String, String>> vnics = (List<Map<String, String>>) attributes.get("vnics");
		
		for (Map<String, String> vnic : vnics) {
			if("true".equals(vnic.get("vnic.sriov.enable"))){
				// param "sriov" must hold at least as many entries as there are SR-IOV vnics, or
				// get(i) throws IndexOutOfBoundsException.
				List<String> pciInfo = (List<String>) param.get("sriov");
		        // Each entry is split on underscores and parts 1 to 4 become domain, bus, slot and
		        // function with a "0x" prefix. Part 0 is dropped, so an entry needs at least five
		        // parts.
		        String[] pci = pciInfo.get(i).split("_");
		        Hostdev hostdev = new Hostdev();
		        hostdev.setAttribute("mode", "subsystem");
		        hostdev.setAttribute("type", "pci");
		        hostdev.setAttribute("managed", "yes");
		        TextElement driver = new TextElement("driver");
		        driver.setAttribute("name", "vfio");
		        hostdev.addTextElement(driver);
		        Source source = new Source();
//		        [pci_0000_81_00_6]
//		        domain=0x0000
//		        bus=0x81
//		        slot=0x00
//		        function=0x6
		        TextElement address = new TextElement("address");
		        address.setAttribute("domain", "0x" +pci[1]);
		        address.setAttribute("bus", "0x" +pci[2]);
		        address.setAttribute("slot", "0x" +pci[3]);
		        address.setAttribute("function", "0x" +pci[4]);
		        source.addTextElement(address);
		        hostdev.addDocComponentElement(source);
		        addDocComponentElement(hostdev);
		        i++;
			}else{
				VirtureNetWork vNetWork = new VirtureNetWork();
				vNetWork.setAttribute("type", "bridge");
				TextElement source = new TextElement("source");
				// For sdn, the hybrid case binds to a per-port "qbr" bridge and the pure case
				// binds to br-int. Both name the tap device from the first 11 characters of
				// vnic.portid. A portid shorter than 11 characters throws
				// StringIndexOutOfBoundsException.
				if("sdn".equals(vnic.get("vnic.network.type"))){
					if("true".equals(vnic.get("vnic.isovshybrid"))){ 
						// 若网络类型为ovs/iptabels混合,则绑定从ovs出去的iptabel端口
						// <source bridge='qbr97caa52a-cf'/>
						String bridgeDev = "qbr" + vnic.get("vnic.portid").substring(0, 11);
						source.setAttribute("bridge", bridgeDev);
					} else {
						// 若网络类型为纯ovs
						// <source bridge='br-int'/>
						// <target dev='tap97caa52a-cf'/>
						source.setAttribute("bridge", "br-int");
					}
					TextElement target = new TextElement("target");
					String dev = "tap" + vnic.get("vnic.portid").substring(0, 11);
					target.setAttribute("dev", dev);
					vNetWork.addTextElement(target);
				}else{
					// A non-sdn vnic must name its bridge; the tap name is taken from the first 11
					// characters of vnic.id instead of the port id.
					if(Util.isNullOrEmpty(vnic.get("vnic.bridgeid"))){
						throw new SystemException("\u94cf\u6c2d\u5ad9\u7f03\u621d\u5d31\u7f02\u54c4\u76af\u7f03\u621e\u02c9\u6dc7\u2103\u4f05");
					}
					source.setAttribute("bridge", vnic.get("vnic.bridgeid"));
					TextElement target = new TextElement("target");
					String dev = "tap" + vnic.get("vnic.id").substring(0, 11);
					target.setAttribute("dev", dev);
					vNetWork.addTextElement(target);
				}
				// A VLAN tag is added only for a non-empty vnic.vlanid.
				if(vnic.containsKey("vnic.vlanid") && vnic.get("vnic.vlanid")!=null && !"".equals(vnic.get("vnic.vlanid"))){
					Vlan vlan = new Vlan();
					TextElement tag = new TextElement("tag");
					tag.setAttribute("id", vnic.get("vnic.vlanid"));
					vlan.addTextElement(tag);
					vNetWork.addDocComponentElement(vlan);
				}
				// Children are appended in sequence, so target and vlan come before source and mac
				// in the interface.
				vNetWork.addTextElement(source);
				TextElement mac = new TextElement("mac");
				// "vnic.macaddr" wins when non-empty; otherwise "vnic.macaddress" is used, and if
				// both are absent a null address is passed.
				if(vnic.containsKey("vnic.macaddr") && !Util.isNullOrEmpty(vnic.get("vnic.macaddr"))){
					mac.setAttribute("address", vnic.get("vnic.macaddr"));
				}else{
					mac.setAttribute("address", vnic.get("vnic.macaddress"));
				}
				vNetWork.addTextElement(mac);
				//<virtualport type='openvswitch'> <parameters interfaceid='c9aa072a-4a80-46c2-a643-4f4a55413270'/></virtualport>
				if(vnic.containsKey("vnic.network.type") && "sdn".equals(vnic.get("vnic.network.type"))){
					Virtualport virtualport = new Virtualport();
					virtualport.setAttribute("type", "openvswitch");
					TextElement parameters = new TextElement("parameters");
					parameters.setAttribute("interfaceid", vnic.get("vnic.portid"));
					virtualport.addTextElement(parameters);
					if(!"true".equals(vnic.get("vnic.isovshybrid"))){
						vNetWork.addDocComponentElement(virtualport);
					}
				}else{
					TextElement virtualport = new TextElement("virtualport");
					virtualport.setAttribute("type","openvswitch");
					vNetWork.addTextElement(virtualport);
				}
		        TextElement model = new TextElement("model");
		        // The NIC model defaults to virtio when vnic.drivertype is missing, null or empty.
		        if(vnic.containsKey("vnic.drivertype") && vnic.get("vnic.drivertype")!=null && !"".equals(vnic.get("vnic.drivertype"))){
		        	model.setAttribute("type", vnic.get("vnic.drivertype"));
		        }else{
		        	model.setAttribute("type", "virtio");
		        }
		        vNetWork.addTextElement(model);
		        
				// The PCI slot is derived from the vnic name on bus 0x01, e.g. "vnic3" gives slot
				// "0x03". Two vnics with the same number get the same slot.
				String vnicName = vnic.get("vnic.name");
				TextElement address =  new TextElement("address");
				address.setAttribute("type", "pci");
				address.setAttribute("domain", "0x0000");
				address.setAttribute("bus","0x01");
				address.setAttribute("slot", Devices.FeelTheBase(vnicName));
				address.setAttribute("function", "0x0");
				vNetWork.addTextElement(address);
		        addDocComponentElement(vNetWork);
			}
		}
	}
	
	/**
	 * @描述：磁盘加载
	 */
	private void processDisk(Map<String, Object> attributes, Map<String, Object> param) {
		// Data disks are appended first, then the cdrom and the floppy. Both of those devices are
		// always written, using /dev/null when no image is chosen.
		processDiskWithDBdata(attributes, param);
		addCDRom(attributes);  //加载光盘镜像
		addFloppy(attributes); //加载软盘镜像
	}
	
	/**
	 * @描述：添加虚拟光盘, 加载镜像文件光盘最好为raw格式，以免出现不兼容问题
	 */
	private void addCDRom(Map<String, Object> attributes) {
		VDisk cdrom = new VDisk();
		cdrom.setAttribute("type", "file");
		cdrom.setAttribute("device", "cdrom");
		Object bootdev = attributes.get("vm.bios.bootdev");
		if (bootdev != null && bootdev.equals("cdrom")) {
			TextElement boot = new TextElement("boot");
			boot.setAttribute("order", "1");
			cdrom.addTextElement(boot);
		}
		TextElement driverElement = new TextElement("driver");
		driverElement.setAttribute("name", "qemu");
		driverElement.setAttribute("type", "raw");
		cdrom.addTextElement(driverElement);
		TextElement source = new TextElement("source");
		String cdImageId = (String)attributes.get("vm.cdrom.imageid"); // 光盘镜像id
		
		//判断是否从界面创建
		if (attributes.containsKey("cdrom.file") && !"".equals(attributes.get("cdrom.file"))){
			source.setAttribute("file", (String)attributes.get("cdrom.file"));
		} else if (cdImageId == null || "".equals(cdImageId.trim())) {
			source.setAttribute("file", "/dev/null");
		} else {
			IGridData grid = (IGridData)Activator.getService(IGridData.class.getName());
			Map<String, String> imageInfo =  grid.getResInfo(cdImageId);
			Map<String,String> dbMirrorsStorage = grid.getResInfo("mirrors_storage");
			// The image storage must exist before any path is built. An image record without a
			// filename leaves the source with no file attribute. With storage.location "/data/iso"
			// and filename "a.iso", the file is "/data/iso/a.iso" on a '/' separator system.
			if(dbMirrorsStorage == null || dbMirrorsStorage.isEmpty()){
				throw new SystemException("挂载虚拟光盘镜像失败:镜像存储不存在");
			}
			if(imageInfo.get("image.filename")!=null && !"".equals(imageInfo.get("image.filename"))){
				source.setAttribute("file", dbMirrorsStorage.get("storage.location") + File.separator + imageInfo.get("image.filename"));
			}
		}
		cdrom.addTextElement(source);
		TextElement target = new TextElement("target");
		target.setAttribute("bus", "ide");
		target.setAttribute("dev", "hdc");
		cdrom.addTextElement(target);
		TextElement readonly = new TextElement("readonly");
		cdrom.addTextElement(readonly);
		
		addDocComponentElement(cdrom);
	}
	
	/**
	 * @描述：虚拟软盘，加载镜像文件最好为raw格式，以免出现不兼容问题
	 */
	private void addFloppy(Map<String, Object> attributes) {
		VDisk floppy = new VDisk();
		floppy.setAttribute("type", "file");
		floppy.setAttribute("device", "floppy");
		TextElement driverElement = new TextElement("driver");
		driverElement.setAttribute("name", "qemu");
		driverElement.setAttribute("type", "raw");
		floppy.addTextElement(driverElement);
		TextElement source = new TextElement("source");
		String floppyImgId = (String)attributes.get("vm.floppy.imageid"); // 软盘镜像id
		if(attributes.get("floppy.sourcefile")!=null){
			source.setAttribute("file", (String)attributes.get("floppy.sourcefile"));
		}else{
			if (floppyImgId == null || "".equals(floppyImgId.trim())) {
				source.setAttribute("file", "/dev/null");
			} else {
				IGridData grid = (IGridData)Activator.getService(IGridData.class.getName());
				Map<String, String> imageInfo =  grid.getResInfo(floppyImgId);
				Map<String,String> dbMirrorsStorage = grid.getResInfo("mirrors_storage");
				if(dbMirrorsStorage == null || dbMirrorsStorage.isEmpty()){
					throw new SystemException("挂载虚拟软盘镜像失败:镜像存储不存在");
				}
				if(imageInfo.get("image.filename")!=null && !"".equals(imageInfo.get("image.filename"))){
					source.setAttribute("file", dbMirrorsStorage.get("storage.location") + File.separator + imageInfo.get("image.filename"));
				}
			}
		}
		floppy.addTextElement(source);
		TextElement target = new TextElement("target");
		target.setAttribute("bus", "fdc");
		target.setAttribute("dev", "fda");
		floppy.addTextElement(target);
		TextElement readonly = new TextElement("readonly");
		floppy.addTextElement(readonly);
		
		addDocComponentElement(floppy);
	}
	
	/**
	 * @描述：虚拟磁盘
	 * <pre>
    <disk type='file' device='disk'>
	    <driver name='qemu' type='qcow2' cache='none'/>
	    <source file='/opt/test/disk-1.qcow2'/>
	    <target dev='vdb' bus='virtio'/>
    </disk>
	</pre>
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	private void processDiskWithDBdata(Map<String, Object> attributes, Map<String, Object> param) {
		IGridData grid = (IGridData)Activator.getService(IGridData.class.getName());
		// 磁盘存储
		Map<String, String> vmStorage = grid.getResInfo((String) attributes.get("vm.storageid"));
		
		List<Map<String, String>> vdiskList = (List<Map<String, String>>)attributes.get("vdisks");
		// The counter starts at the character code of 'z' and is shared across the loop, so the
		// first shared disk is sdz, the second sdy, and so on.
		int shereDisknum = 0x7a;
		for (Map<String, String> vdisk : vdiskList) {
			String storageType = vmStorage.get("storage.type");
			if ("false".equals(vdisk.get("vdisk.enable"))){
				continue;
			}
			VDisk disk = new VDisk();		
			String fileType=vdisk.get("vdisk.file.type");
			// The type attribute is set only when the key exists; its value also drives the qcow2
			// and file-path choices further down.
			if(vdisk.containsKey("vdisk.file.type")){
				disk.setAttribute("type", fileType);
			}
			disk.setAttribute("device", "disk");
			
			Object bootdev = attributes.get("vm.bios.bootdev");
			// Boot order 1 goes on the disk whose vdisk.id equals vm.bios.bootdev.
			if (bootdev!=null && bootdev.equals(vdisk.get("vdisk.id"))) {
				TextElement boot = new TextElement("boot");
				boot.setAttribute("order", "1");
				disk.addTextElement(boot);
			}
			String diskDevName = null;
			// Dev types other than "sharedisk" and "disk" leave diskDevName null, so the target is
			// written with a null dev.
			if("sharedisk".equals(vdisk.get("vdisk.dev.type"))){            
				diskDevName = "sd" + (char)shereDisknum;  //共享磁盘设备名从sdz开始倒序分配
				shereDisknum--;
				TextElement shareable = new TextElement("shareable");
				disk.addTextElement(shareable);
			}else if("disk".equals(vdisk.get("vdisk.dev.type"))){
				diskDevName = vdisk.get("vdisk.devname");
				if(diskDevName==null || "".equals(diskDevName.trim())){
					throw new SystemException("请先设置虚拟机磁盘设备名,再启动虚拟机!");
				}
			}
			// CEPH存储处理
			if("CEPH".equals(storageType)){
				// ceph 存储需要在virsh中设置了ceph认证
				String uuid = (String)param.get("uuid");
				String storageId = vdisk.get("vdisk.storageid");
				Map<String, String> vdiskStorageMap = grid.getResInfo(storageId);
				String poolname = vdiskStorageMap.get("storage.ceph.poolname");
				// Ceph disks need param "uuid"; the check runs after the grid lookup of the disk's
				// storage.
				if(uuid == null){
					throw new SystemException("未获取到CEPH存储UUID");
				}
				Driver driver = new Driver();
				driver.setAttribute("name","qemu");
				driver.setAttribute("type","raw");
				driver.setAttribute("cache","none");
				disk.addDocComponentElement(driver);
				Source source = new Source();
				//<source protocol="rbd" name="{存储池}/{磁盘ID}">
				source.setAttribute("protocol", "rbd");
				source.setAttribute("name", poolname + "/" + vdisk.get("vdisk.id"));
				// Every comma-separated monitor address becomes a host entry on port 6789.
				String[] monitorips = vdiskStorageMap.get("storage.ceph.monitorip").split(",");
				for (String ip : monitorips) {
					//<host name="203.0.113.4" port="6789"/>
					TextElement hostElement = new TextElement("host");
					hostElement.setAttribute("name", ip);
					hostElement.setAttribute("port", "6789");
					source.addTextElement(hostElement);
				}
				disk.addDocComponentElement(source);
				//auth
				Auth auth = new Auth();
				//<auth username='admin'><secret type='ceph' uuid='...'/></auth>
				auth.setAttribute("username", "admin");
				TextElement secretElement = new TextElement("secret");
				secretElement.setAttribute("type", "ceph");
				// Only the part before the first underscore of the uuid is used, e.g. "abc_1"
				// gives "abc". A uuid without an underscore makes indexOf return -1 and substring
				// throws.
				secretElement.setAttribute("uuid", uuid.substring(0, uuid.indexOf("_")));
				auth.addTextElement(secretElement);
				
				disk.addDocComponentElement(auth);
				//<target dev='vda' bus='virtio'/>
				TextElement targetElement = new TextElement("target");
				targetElement.setAttribute("dev", diskDevName);
				targetElement.setAttribute("bus", "virtio");
				// The virtio bus is overridden by any non-empty vdisk.drivertype.
				if(vdisk.containsKey("vdisk.drivertype") && !"".equals(vdisk.get("vdisk.drivertype"))){
					targetElement.setAttribute("bus", vdisk.get("vdisk.drivertype"));
				}
				disk.addTextElement(targetElement);
			} else{
				TextElement driverElement = new TextElement("driver");
				// File-backed or sub disks use qcow2 and all others use raw. dataplane is switched
				// on only when vm.vdisk.dataplane is the String "true".
				if("file".equals(fileType) || "true".equals(vdisk.get("vdisk.issub"))){
					driverElement.setAttribute("type", "qcow2");
				}else{
					driverElement.setAttribute("type", "raw");
				}
				if("true".equals(attributes.get("vm.vdisk.dataplane"))){
					driverElement.setAttribute("dataplane", "on");
				}
				driverElement.setAttribute("cache", "none");
				driverElement.setAttribute("name", "qemu");
				disk.addTextElement(driverElement);
				TextElement source = new TextElement("source");
				
				String location = "";
				String storageId = vdisk.get("vdisk.storageid");
				Map<String, String> vdiskStorageMap = grid.getResInfo(storageId);
				String storageLocation = vdiskStorageMap.get("storage.location");
				String vmId = vdisk.get("vdisk.vmid");
				String chainSnapshotExtName = null;
				
				// fileType comes from "vdisk.file.type"; a disk without that key is written as a
				// device, as its driver type above is raw.
				if("file".equals(fileType)){
					// Snapshot ids that appear as some snapshot's parent are collected first. The
					// first snapshot whose id is not such a parent is the tip of the chain. For A
					// (no parent) and B (parent A), B is picked, and the first 8 characters of B's
					// id become the ".snap-" suffix. A tip id shorter than 8 characters throws.
					if(attributes.containsKey("snapshots") && vmId!=null && !"".equals(vmId)){
					    
						List<Map<String, String>> snapShots = (List<Map<String, String>>)attributes.get("snapshots");
						List<String> snapParentIds = new ArrayList<String>();
						for (Map<String, String> snapShot : snapShots) {
							if(snapShot.get("snapshot.parentid")!=null && !"".equals(snapShot.get("snapshot.parentid")))
								snapParentIds.add(snapShot.get("snapshot.parentid"));
						}
						//已有交换快照存在，则需要启动到最后一个（第一个非parentid的）交换快照
						for (Map<String, String> snapShot : snapShots) {
							String snapId = snapShot.get("snapshot.id");
							if(snapId!=null && !snapParentIds.contains(snapId)){
								chainSnapshotExtName = snapId.substring(0, 8);
								break;
							}
						}
					}
					
					// The path is storage location, separator, disk id, plus an optional suffix,
					// e.g. "/data/d1.snap-1a2b3c4d".
					location = storageLocation + File.separator + vdisk.get("vdisk.id");
					if(chainSnapshotExtName!=null && !"".equals(chainSnapshotExtName)){
						location += (".snap-" + chainSnapshotExtName);
					}
					//<source file="/var/lib/libvirt/images/boot-template/disk0.img"/>
					source.setAttribute("file", location);
				}else{
					//<source dev="/var/lib/libvirt/images/boot-template/disk0.img"/>
					location = storageLocation + File.separator + vdisk.get("vdisk.id");
					source.setAttribute("dev", location);
				}
				disk.addTextElement(source);
				
				
				TextElement targetElement = new TextElement("target");
				targetElement.setAttribute("bus", "virtio");
				if(vdisk.containsKey("vdisk.drivertype") && !"".equals(vdisk.get("vdisk.drivertype"))){
					targetElement.setAttribute("bus", vdisk.get("vdisk.drivertype"));
				}
				targetElement.setAttribute("dev", diskDevName);
				disk.addTextElement(targetElement);
				
				// A zero read and write byte limit is added only when the vdisk has no
				// "vdisk.iotune" key; the value of that key is not read here.
				if(!vdisk.containsKey("vdisk.iotune")){
					IOTune ioTune = new IOTune();
					TextElement read_bytes_sec = new TextElement("read_bytes_sec");
					read_bytes_sec.setText("0"); 
					ioTune.addTextElement(read_bytes_sec);
					TextElement write_bytes_sec = new TextElement("write_bytes_sec");
					write_bytes_sec.setText("0"); 
					ioTune.addTextElement(write_bytes_sec);
					disk.addTextElement(ioTune);
				}
			}
			addDocComponentElement(disk);
		}
	}
	/**
	* @Description: 通过String类型的vnicname 返回slot的16进制数
	* @param vnicName
	*/
	public static String FeelTheBase(String vnicName){
		int order=Integer.parseInt(vnicName.replace("vnic", ""));
		String hex=Integer.toHexString(order);
		if(order<=15)
			hex="0x0"+hex;
		else
			hex="0x"+hex;
		return hex;
	}
}
