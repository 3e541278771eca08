/*
 * Turns a VM's stored records into a libvirt domain XML string. createVmXml asks generateVMDomain
 * for the element tree and pretty-prints it. generateVMDomain merges the caller's host id with
 * everything getVmAllInfo reads from the grid service. It then adds, in sequence, name, uuid,
 * title, clock, OS boot, vCPU, CPU model, memory, events, features and devices, plus extra qemu
 * arguments for svm hosts. Each process method reads keys from the shared attributes map and adds
 * its elements to the DocDomain, casting the values it reads to String.
 */
package com.cloud.xml.domain;

import com.cloud.xml.LibvritXmlException;
import com.cloud.xml.Util;
import com.cloud.xml.domain.clock.Clock;
import com.cloud.xml.domain.clock.Timer;
import com.cloud.xml.domain.cpu.CPU;
import com.cloud.xml.domain.cpu.CpuModelTopology;
import com.cloud.xml.domain.cpu.QemuCommand;
import com.cloud.xml.domain.device.Devices;
import com.cloud.xml.domain.os.OSBoot;
import com.cloud.xml.domain.struct.TextElement;
import com.grid.gridinfo.IGridData;
import com.grid.gridinfo.impl.Activator;
import com.system.SystemException;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class VMDomain {

	/**
	 * Both conversion steps report failure as a SystemException with a fixed message.
	 */
	public String createVmXml(String vmId, boolean isInstall, Map<String, Object> param) {
		String res = "";
		DocDomain docDomain = generateVMDomain(vmId, isInstall, param);
		Document doc = null;
		try {
			doc = new Document(docDomain.getElement());
		} catch (LibvritXmlException e) {
			throw new SystemException("将对象转换为Document失败");
		}
		XMLOutputter XMLOut = new XMLOutputter();
		try {
			Format f = Format.getPrettyFormat();
			f.setEncoding("UTF-8");//设置编码
			XMLOut.setFormat(f);
			// The replace hits every "____" in the output, text values included, not only element
			// and attribute names.
			res = XMLOut.outputString(doc).replace("____", ":");
		} catch (Exception e) {
			throw new SystemException("将Document转换为字符串失败");
		}
		return res;
	}

	
	private DocDomain generateVMDomain(String vmId, boolean isInstall, Map<String, Object> param) {
		
		IGridData grid=(IGridData) Activator.getService(IGridData.class.getName());
		
		Map<String, Object> attributes = new HashMap<String, Object>();
		// A null param is swapped for an empty map, so the later param.get calls need no null
		// checks.
		if (param!=null) {
			if (param.containsKey("vm.hostid")) {
				
				attributes.put("vm.hostid", param.get("vm.hostid"));
			}
		} else {
			param = new HashMap<String, Object>();
		}
		
		// Grid values are merged last, so a vm.hostid stored for the VM overrides the one passed
		// in param.
		attributes.putAll(getVmAllInfo(vmId, isInstall));
		
		DocDomain docDomain = new DocDomain();
		
		//<name></name>和<uuid></uuid>
		TextElement name=new TextElement("name");
		// name and uuid both carry vm.id.
		name.setText((String) attributes.get("vm.id"));
		docDomain.addTextElement(name);
		
		TextElement uuid=new TextElement("uuid");
		uuid.setText((String) attributes.get("vm.id"));
		docDomain.addTextElement(uuid);
		
		//标题（显示名称）
		TextElement title=new TextElement("title");
		title.setText((String) attributes.get("vm.name"));
		docDomain.addTextElement(title);
		
		//描述信息
		docDomain.setTitle((String) attributes.get("vm.name"));
		docDomain.setDescription((String) attributes.get("vm.desc"));
		
		//虚拟化类型
		docDomain.setAttribute("type", "kvm");
		
		processTimeInfo(attributes, docDomain);
		processOSInfo(attributes,docDomain);
		
		processCPUInfo(attributes, docDomain);

		processMemory(attributes, docDomain);
		
		
		docDomain.addDocComponentElement(new EventsConfiguration());
		
		processHyperv(attributes, docDomain);
		
		/*****添加快照信息*****/
		List<Map<String, String>> snapShots = grid.searchRes("snapshot.vmid", vmId);
		// The snapshots key is set only when the VM has at least one snapshot, so the key's
		// absence means none.
		if (snapShots.size() > 0) {
			attributes.put("snapshots", snapShots);
		}

		processDevices(attributes, docDomain, param);
		
		/*****svm类型的CPU通过qemu命令行参数指定CPU型号*****/
		if ((param.get("CPU_VT_TYPE") != null && "svm".equals(param.get("CPU_VT_TYPE"))) 
				|| (param.get("install_hostcputype") != null && "svm".equals(param.get("install_hostcputype")) && "windows".equals(attributes.get("vm.os.family")))) {
			// The "____" in names stands for a namespace colon; createVmXml turns it back into ":",
			// giving xmlns:qemu and qemu:arg.
			docDomain.setAttribute("xmlns____qemu","http://libvirt.org/schemas/domain/qemu/1.0");
			// Reached when param reports an svm host, or when the install host type is svm and the
			// guest family is windows.
			QemuCommand qemucomand = new QemuCommand();
			TextElement arg1 = new TextElement("qemu____arg");
			arg1.setAttribute("value", "-cpu");
			TextElement arg2 = new TextElement("qemu____arg");
			arg2.setAttribute("value", "phenom,vendor=AuthenticAMD,model_id=Hygon C86 71xx Processor series");
			qemucomand.addTextElement(arg1);
			qemucomand.addTextElement(arg2);
			docDomain.addTextElement(qemucomand);
		}
		return docDomain;
	}

	/**
	 * 获取虚拟机自身属性、安装源、网卡和磁盘信息
	 * @param vmId
	 * @param isInstall
	 * @return
	 */
	private Map<String, Object> getVmAllInfo(String vmId, boolean isInstall) {
		IGridData grid=(IGridData) Activator.getService(IGridData.class.getName());
		
		// Hashtable rejects null keys and values, so a null in any grid record copied here throws
		// NullPointerException.
		Map<String, Object> attributes = new Hashtable<String, Object>();
		
		/********虚拟机自身属性添加********/
		Map<String, String> vmInfo = grid.getResInfo(vmId);
		attributes.putAll(vmInfo);
		
		/********安装的情况下的镜像和virtio添加********/
		if (isInstall) {
			// Install mode needs a source image id, and the image's file name is joined to the
			// mirrors storage location; "/data/iso" and "a.iso" give "/data/iso/a.iso" where the
			// separator is "/".
			String installImage = vmInfo.get("vm.source.image");
			if (installImage == null || "".equals(installImage)) {
				throw new SystemException("数据库中虚拟机安装源镜像为空");
			}
			String imageFile = grid.getResInfo(installImage).get("image.filename");
			Map<String, String> mirrorStoreInfo = grid.getResInfo("mirrors_storage");
			String installSourceIso = mirrorStoreInfo.get("storage.location") + File.separator + imageFile;
			attributes.put("cdrom.file", installSourceIso);

			if ("windows".equals(vmInfo.get("vm.os.family"))) {
				String osBit = vmInfo.get("vm.os.bits");
				// Only "64" picks the amd64 floppy, and any other value, an absent one included,
				// picks x86.
				String virtioFileName = "64".equals(osBit)?"virtio-win-0.1.141_amd64.vfd":"virtio-win-0.1.141_x86.vfd";
				String sourceVirtioFile = mirrorStoreInfo.get("storage.location") + File.separator + virtioFileName;
				attributes.put("floppy.sourcefile", sourceVirtioFile);
			}

		} else {
			// Outside install mode no cdrom or floppy source is set, only operate=start.
			attributes.put("operate", "start");
		}
		
		/********网卡属性获取********/
		List<Map<String,String>> vnicList=grid.searchRes("vnic.vmid", vmId);
		if (vnicList!=null) {
			//对网卡进行排序
			Collections.sort(vnicList, new Comparator<Map<String,String>>() {
				@Override
				public int compare(Map<String, String> o1, Map<String, String> o2) {
					// Names compare as plain strings, so "eth10" sorts before "eth2", and every
					// vnic needs a vnic.name or compareTo throws.
					String name1=o1.get("vnic.name");
					String name2=o2.get("vnic.name");
					return name1.compareTo(name2);
				}
			});
			attributes.put("vnics", vnicList);
		}
		
		/********磁盘属性获取********/
		List<Map<String,String>> vdiskList=grid.searchRes("vdisk.vmid", vmId);
		List<Map<String, String>> shareDisk = grid.searchResById1(vmId, "vm_sharedisk_mount");
		// Shared disks mounted on the VM follow its own disks, in one list under the vdisks key.
		vdiskList.addAll(shareDisk);
		if (vdiskList!=null) {
			attributes.put("vdisks", vdiskList);
		}
		return attributes;
	}

	private void processHyperv(Map<String, Object> attributes, DocDomain docDomain) {
		HypervisorFeatures hypervisorFeatures = new HypervisorFeatures();
		docDomain.addDocComponentElement(hypervisorFeatures);
	}

	private void processTimeInfo(Map<String, Object> attributes, DocDomain docDomain) {
		Clock clock = new Clock();
		// Only windows guests get a clock element, with a localtime offset and three timers, and
		// other guests get none.
		if ("windows".equals(attributes.get("vm.os.family"))) {
            clock.setAttribute("offset", "localtime");
            TextElement timer1 = new Timer();
            TextElement timer2 = new Timer();
            TextElement timer3 = new Timer();

            timer1.setAttribute("name", "pit");
            timer1.setAttribute("tickpolicy", "delay");
            timer2.setAttribute("name", "rtc");
            timer2.setAttribute("tickpolicy", "catchup");
            timer2.setAttribute("track", "guest");
            timer3.setAttribute("name", "hpet");
            timer3.setAttribute("present", "no");

            clock.addTextElement(timer1);
            clock.addTextElement(timer2);
            clock.addTextElement(timer3);
            docDomain.addTextElement(clock);
		}

	}

	private void processOSInfo(Map<String, Object> attributes, DocDomain docDomain) {

		OSBoot osBoot = new OSBoot();
		// initBiosBoot reads the attributes map, so it must run after getVmAllInfo has filled that
		// map.
		osBoot.initBiosBoot(attributes);
		docDomain.addTextElement(osBoot);
	}

	private void processDevices(Map<String, Object> attributes, DocDomain docDomain,Map<String, Object> param) {
		Devices devices = new Devices();
		// The emulator element is added before processDevices runs, ahead of the devices it builds
		// from attributes and param.
		TextElement emulatorElement = new TextElement("emulator");
		emulatorElement.setText("/usr/libexec/qemu-kvm");
		devices.addTextElement(emulatorElement);
		devices.processDevices(attributes,param);
		docDomain.addDocComponentElement(devices);
	}

	private void processCPUInfo(Map<String, Object> attributes, DocDomain docDomain) {
		Object cpuNum = attributes.get("vm.vcpu.num");
		Object maxcpuNum = attributes.get("vm.vcpu.maxnum");
		CPU cpu = new CPU();
		// The vcpu text holds the maximum and current holds the count in use, so num 2 with maxnum
		// 8 gives text 8 and current 2, while without maxnum both are 2.
		if (maxcpuNum != null && !"".equals(maxcpuNum)) {
			cpu.setText(String.valueOf(maxcpuNum));
		} else {
			cpu.setText(cpuNum + "");
		}
		cpu.setAttribute("current", cpuNum + "");
		if (attributes.containsKey("vm.vcpu.cpuset")) {
			cpu.setAttribute("cpuset", String.valueOf(attributes.get("vm.vcpu.cpuset")));
		}
		
		docDomain.addTextElement(cpu);
		
		CpuModelTopology cpumt = new CpuModelTopology();
		// Topology is written only when sockets and cores are both present and non-empty, and
		// threads default to 1, so 2 sockets and 4 cores give threads 1; non-numeric values throw
		// NumberFormatException.
		if (attributes.containsKey("vm.vcpu.socket.num") && attributes.containsKey("vm.vcpu.core.num")&&!"".equals(attributes.get("vm.vcpu.socket.num"))&&!"".equals(attributes.get("vm.vcpu.core.num"))) {
			Long sockets = Long.valueOf((String) attributes.get("vm.vcpu.socket.num"));
            Long cores = Long.valueOf((String) attributes.get("vm.vcpu.core.num"));
            Long threads = null;
        	if (attributes.containsKey("vm.vcpu.threads")) {
        		threads = Long.valueOf((String) attributes.get("vm.vcpu.threads"));
        	} else {
        		threads = 1L;
        	}
            TextElement topologyElement = new TextElement("topology");
            topologyElement.setAttribute("sockets",sockets+"");
            topologyElement.setAttribute("cores",cores+"");
            topologyElement.setAttribute("threads",threads+"");
            cpumt.addTextElement(topologyElement);
		}
		// Boolean.valueOf is true only for "true" in any letter case; in that case the guest gets
		// the host CPU model, with fallback allowed, plus a required virtualization flag.
		if (attributes.containsKey("vm.hyperv.enable") && Boolean.valueOf((String) attributes.get("vm.hyperv.enable"))) {
			 cpumt.setAttribute("mode", "host-model");
			 TextElement modelElement = new TextElement("model");
			 modelElement.setAttribute("fallback", "allow");
			 cpumt.addTextElement(modelElement);

			 IGridData grid=(IGridData) Activator.getService(IGridData.class.getName());
	         TextElement featureElement = new TextElement("feature");
	         featureElement.setAttribute("policy", "require");
	         Map<String, String> host = grid.getResInfo((String) attributes.get("vm.hostid"));
	         // vmx is chosen only when host.cpu.vendor equals the vendor string checked here, and
	         // any other or missing vendor gives svm.
	         if (host.get("host.cpu.vendor") != null && "Intel".equals(host.get("host.cpu.vendor"))) {
	        	 featureElement.setAttribute("name", "vmx");
	         } else {
	        	 featureElement.setAttribute("name", "svm");
	         }
	         cpumt.addTextElement(featureElement);
		}
         // The cpu element is added even when it holds no topology or model.
         docDomain.addTextElement(cpumt);
	}

	private void processMemory(Map<String, Object> attributes, DocDomain docDomain) {
		// Without vm.memory.actual no memory elements are written at all.
		if (attributes.containsKey("vm.memory.actual")) {
			
			TextElement currentMemory = new TextElement("currentMemory");//内存
			TextElement memory = new TextElement("memory");
            String unit="KiB";//指定内存单位是KB
            memory.setAttribute("unit", unit);
            currentMemory.setAttribute("unit", unit);

            String actualMemSize = String.valueOf(attributes.get("vm.memory.actual"));

            if (!Util.isNullOrEmpty(actualMemSize)) {
                // Stored sizes are in MiB and libvirt gets KiB, so 2048 becomes 2097152; because
                // this is int arithmetic, inputs stay in range only up to 2097151.
                String memrequest =(Integer.valueOf(actualMemSize) * 1024)+"";
                currentMemory.setText(memrequest);

                Object maxmemValue = attributes.get("vm.memory.maxmem");
                String maxmem = maxmemValue == null ? null : String.valueOf(maxmemValue);
                // Without maxmem the maximum equals the current size, so memory and currentMemory
                // match.
                if (!Util.isNullOrEmpty(maxmem)) {
                	 String maxmemkib = (Integer.valueOf(maxmem) * 1024)+"";
                     memory.setText(maxmemkib);
                } else {
                	memory.setText(memrequest);
                }
            }

            // When vm.memory.actual is blank, both elements are still added, carrying only the
            // unit attribute.
            docDomain.addTextElement(currentMemory);
            docDomain.addTextElement(memory);
		}
	}

}
