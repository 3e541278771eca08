/*
 * Tests that build a domain XML string from grid records written to a temporary data folder, then
 * check the parsed result. Each test writes its vm, disk, vnic, storage, image and host records
 * through GridFramework. It then calls VMDomain.createVmXml for vm1 with an install flag and a
 * param map, and looks up elements in the parsed document. Because put overwrites a record file,
 * calling vm() or disk() again inside a test replaces that record before the next build, so one
 * test can check several variants.
 */
package com.cloud.xml.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cloud.GridFramework;
import com.cloud.xml.domain.device.Devices;
import com.system.SystemException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;
import org.jdom2.Namespace;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class VMDomainTest {

	/**
	 * An SDN port id; the sdn test shows that the tap and bridge names use its first eleven
	 * characters, 97caa52a-cf.
	 */
	private static final String PORT = "97caa52a-cf11-4d2e-9a01-5b7d8c1f2e01";

	/**
	 * Starts a fresh framework and data folder for each test and stops it afterwards, so records
	 * never carry over between tests.
	 */
	@Rule
	public GridFramework grid = new GridFramework();

	/**
	 * Every build needs these storages: the VM and its disks use st, which resolves to /images,
	 * while cdrom, floppy and install images are looked up in mirrors_storage, which resolves to
	 * /mirrors.
	 */
	@Before
	public void storages() throws Exception {
		grid.put("st", "storage.location=/images");
		grid.put("mirrors_storage", "storage.location=/mirrors");
	}

	private void record(String id, List<String> base, String... extra) throws Exception {
		// The base list is copied first because a list from Arrays.asList has a fixed size and
		// would reject addAll.
		List<String> lines = new ArrayList<String>(base);
		lines.addAll(Arrays.asList(extra));
		grid.put(id, lines.toArray(new String[0]));
	}

	/**
	 * Writes vm1, named web, on storage st with two vCPUs, plus any extra lines.
	 */
	private void vm(String... extra) throws Exception {
		record("vm1", Arrays.asList("vm.id=vm1", "vm.name=web", "vm.storageid=st", "vm.vcpu.num=2"), extra);
	}

	/**
	 * Writes a disk attached to vm1 on storage st; file type, device type and device name come
	 * from the extras, and a blank device name makes the build fail.
	 */
	private void disk(String id, String... extra) throws Exception {
		record(id, Arrays.asList("vdisk.id=" + id, "vdisk.vmid=vm1", "vdisk.storageid=st"), extra);
	}

	/**
	 * Writes a vnic attached to vm1; its vnic.name, such as vnic3, decides the PCI slot, here
	 * 0x03.
	 */
	private void vnic(String id, String... extra) throws Exception {
		record(id, Arrays.asList("vnic.id=" + id, "vnic.vmid=vm1"), extra);
	}

	private static Map<String, Object> param(String... keyValues) {
		Map<String, Object> param = new HashMap<String, Object>();
		for (String keyValue : keyValues) {
			// Splitting at the first = keeps any later = in the value; a string without = throws
			// ArrayIndexOutOfBoundsException.
			String[] pair = keyValue.split("=", 2);
			param.put(pair[0], pair[1]);
		}
		return param;
	}

	/**
	 * Always builds vm1; install selects the install layout, which boots from the source image.
	 */
	private static String xml(boolean install, Map<String, Object> param) {
		return new VMDomain().createVmXml("vm1", install, param);
	}

	private static Element domain(boolean install, Map<String, Object> param) throws Exception {
		return GridFramework.parse(xml(install, param));
	}

	/**
	 * The disk whose target dev is dev, or null.
	 */
	private static Element disk(Element domain, String dev) {
		// Searches by target dev, so tests need not rely on where a disk sits among the devices.
		for (Element disk : domain.getChild("devices").getChildren("disk")) {
			if (dev.equals(disk.getChild("target").getAttributeValue("dev"))) {
				return disk;
			}
		}
		// A disk that is absent, such as a disabled one, gives null, which tests check with
		// assertNull.
		return null;
	}

	/**
	 * Throws NullPointerException when no disk has that dev, instead of returning null.
	 */
	private static String source(Element domain, String dev, String attribute) {
		return disk(domain, dev).getChild("source").getAttributeValue(attribute);
	}

	/**
	 * Keeps one entry per element, with null where the attribute is absent, so controllers without
	 * a model can be asserted as null.
	 */
	private static List<String> attributeValues(List<Element> elements, String attribute) {
		List<String> values = new ArrayList<String>();
		for (Element element : elements) {
			values.add(element.getAttributeValue(attribute));
		}
		return values;
	}

	@Test
	public void startXmlHoldsTheVmRecordsAndItsDevices() throws Exception {
		// vm1 gets a description and memory, one file disk as vda, a shared disk mounted through a
		// vm_sharedisk_mount record that pairs vm1 with share-1, and one bridged vnic.
		vm("vm.desc=web server", "vm.memory.actual=1024");
		disk("disk-1", "vdisk.file.type=file", "vdisk.dev.type=disk", "vdisk.devname=vda");
		grid.put("share-1", "vdisk.id=share-1", "vdisk.storageid=st", "vdisk.file.type=file", "vdisk.dev.type=sharedisk");
		grid.put("mount-1", "vm_sharedisk_mount.id1=vm1", "vm_sharedisk_mount.id2=share-1");
		vnic("vnic-0123456789", "vnic.name=vnic0", "vnic.bridgeid=br0", "vnic.macaddr=52:54:00:00:00:01");
		Element domain = domain(false, param());
		// The domain type is kvm, and both name and uuid carry the VM id rather than vm.name;
		// vm.name becomes the single title.
		assertEquals("kvm", domain.getAttributeValue("type"));
		assertEquals("vm1", domain.getChildText("name"));
		assertEquals("vm1", domain.getChildText("uuid"));
		assertEquals(1, domain.getChildren("title").size());
		assertEquals("web", domain.getChildText("title"));
		assertEquals("web server", domain.getChildText("description"));
		assertEquals("hvm", domain.getChild("os").getChildText("type"));
		assertEquals("2", domain.getChildText("vcpu"));
		assertEquals("restart", domain.getChildText("on_reboot"));
		assertNotNull(domain.getChild("features").getChild("apic"));
		assertEquals("/images" + File.separator + "disk-1", source(domain, "vda", "file"));
		// The shared disk is linked through the mount record, not through vdisk.vmid, and gets
		// device sdz with a shareable flag.
		assertEquals("/images" + File.separator + "share-1", source(domain, "sdz", "file"));
		assertNotNull(disk(domain, "sdz").getChild("shareable"));
		// With no cdrom or floppy image, the hdc and fda drives still exist and point at
		// /dev/null.
		assertEquals("/dev/null", source(domain, "hdc", "file"));
		assertEquals("/dev/null", source(domain, "fda", "file"));
		Element devices = domain.getChild("devices");
		Element nic = devices.getChild("interface");
		assertEquals("bridge", nic.getAttributeValue("type"));
		assertEquals("br0", nic.getChild("source").getAttributeValue("bridge"));
		// The tap name is tap plus the first eleven characters of the vnic id, so vnic-0123456789
		// gives tapvnic-012345; the name vnic0 gives slot 0x00.
		assertEquals("tapvnic-012345", nic.getChild("target").getAttributeValue("dev"));
		assertEquals("52:54:00:00:00:01", nic.getChild("mac").getAttributeValue("address"));
		assertEquals("0x00", nic.getChild("address").getAttributeValue("slot"));
		// The controllers come in this order: pci-root, pci-bridge, four USB controllers, then one
		// with no model attribute.
		assertEquals(Arrays.asList("pci-root", "pci-bridge", "ich9-ehci1", "ich9-uhci1", "ich9-uhci2", "ich9-uhci3", null),
				attributeValues(devices.getChildren("controller"), "model"));
		assertEquals("vnc", devices.getChild("graphics").getAttributeValue("type"));
		assertEquals("127.0.0.1", devices.getChild("graphics").getAttributeValue("listen"));
		assertEquals("org.qemu.guest_agent.0", devices.getChild("channel").getChild("target").getAttributeValue("name"));
		assertEquals("1", devices.getChild("memballoon").getChild("stats").getAttributeValue("period"));
		// A null param map is accepted as well.
		assertEquals("vm1", GridFramework.parse(xml(false, null)).getChildText("name"));
	}

	@Test
	public void installXmlBootsTheSourceImageAndRefusesAVmWithoutOne() throws Exception {
		// The source image names win.iso, which is resolved under the mirror storage.
		grid.put("img", "image.filename=win.iso");
		vm("vm.source.image=img", "vm.os.family=windows", "vm.os.bits=64", "vm.bios.bootdev=cdrom");
		Element domain = domain(true, param());
		assertEquals("/mirrors" + File.separator + "win.iso", source(domain, "hdc", "file"));
		// A 64-bit Windows install also gets a floppy holding the virtio driver image from the
		// same mirror storage.
		assertEquals("/mirrors" + File.separator + "virtio-win-0.1.141_amd64.vfd", source(domain, "fda", "file"));
		// The install layout boots hd and then cdrom through os boot entries.
		assertEquals(Arrays.asList("hd", "cdrom"), attributeValues(domain.getChild("os").getChildren("boot"), "dev"));
		// Rewriting vm1 without vm.source.image makes an install build throw SystemException.
		vm();
		assertThrows(SystemException.class, () -> xml(true, param()));
	}

	@Test
	public void cpuTakesTheMaximumTheTopologyAndTheHostVendorFlag() throws Exception {
		grid.put("host-intel", "host.cpu.vendor=Intel");
		grid.put("host-amd", "host.cpu.vendor=AuthenticAMD");
		vm("vm.vcpu.maxnum=8", "vm.vcpu.socket.num=2", "vm.vcpu.core.num=4", "vm.hyperv.enable=true");
		Element domain = domain(false, param("vm.hostid=host-intel"));
		// vcpu holds the maximum, 8, and its current attribute holds vm.vcpu.num, 2; the topology
		// takes sockets and cores from the record, with threads at 1.
		assertEquals("8", domain.getChildText("vcpu"));
		assertEquals("2", domain.getChild("vcpu").getAttributeValue("current"));
		Element cpu = domain.getChild("cpu");
		assertEquals("host-model", cpu.getAttributeValue("mode"));
		Element topology = cpu.getChild("topology");
		assertEquals("2", topology.getAttributeValue("sockets"));
		assertEquals("4", topology.getAttributeValue("cores"));
		assertEquals("1", topology.getAttributeValue("threads"));
		// Host vendor Intel gives the vmx feature and AuthenticAMD gives svm; the host is chosen
		// through the vm.hostid param, not through the VM record.
		assertEquals("vmx", cpu.getChild("feature").getAttributeValue("name"));
		cpu = domain(false, param("vm.hostid=host-amd")).getChild("cpu");
		assertEquals("svm", cpu.getChild("feature").getAttributeValue("name"));
	}

	@Test
	public void memoryIsWrittenInKibWithAndWithoutAMaximum() throws Exception {
		vm("vm.memory.actual=2048", "vm.memory.maxmem=4096");
		Element domain = domain(false, param());
		// Records give memory in MiB and the XML uses KiB: 2048 × 1024 = 2097152 for currentMemory
		// and 4096 × 1024 = 4194304 for memory.
		assertEquals("2097152", domain.getChildText("currentMemory"));
		assertEquals("4194304", domain.getChildText("memory"));
		assertEquals("KiB", domain.getChild("memory").getAttributeValue("unit"));
		// Without vm.memory.maxmem, memory falls back to the actual size, 2097152.
		vm("vm.memory.actual=2048");
		assertEquals("2097152", domain(false, param()).getChildText("memory"));
	}

	@Test
	public void onlyAWindowsGuestGetsTheLocaltimeClock() throws Exception {
		vm("vm.os.family=windows");
		Element clock = domain(false, param()).getChild("clock");
		// A Windows guest gets a localtime clock with pit, rtc and hpet timers, while a Linux
		// guest gets no clock element.
		assertEquals("localtime", clock.getAttributeValue("offset"));
		assertEquals(Arrays.asList("pit", "rtc", "hpet"), attributeValues(clock.getChildren("timer"), "name"));
		vm("vm.os.family=linux");
		assertNull(domain(false, param()).getChild("clock"));
	}

	@Test
	public void osBootFollowsUefiTheBootDeviceAndTheFlags() throws Exception {
		disk("disk-1", "vdisk.file.type=file", "vdisk.dev.type=disk", "vdisk.devname=vda");
		vm("vm.uefienable=true", "vm.bios.bootdev=cdrom");
		Element domain = domain(false, param());
		Element os = domain.getChild("os");
		// UEFI loads the OVMF code and vars files and raises the boot menu timeout to 15000; boot
		// order moves from os onto the devices, with order 1 on the cdrom drive hdc.
		assertTrue(os.getChildText("loader").endsWith("OVMF_CODE-pure-efi.fd"));
		assertTrue(os.getChildText("nvram").endsWith("OVMF_VARS-pure-efi.fd"));
		assertEquals("15000", os.getChild("bootmenu").getAttributeValue("timeout"));
		assertTrue(os.getChildren("boot").isEmpty());
		assertEquals("1", disk(domain, "hdc").getChild("boot").getAttributeValue("order"));
		// Naming a disk id as the boot device puts order 1 on that disk, vda, and none on hdc;
		// without UEFI the timeout is 3000.
		vm("vm.bios.bootdev=disk-1");
		domain = domain(false, param());
		assertEquals("3000", domain.getChild("os").getChild("bootmenu").getAttributeValue("timeout"));
		assertEquals("1", disk(domain, "vda").getChild("boot").getAttributeValue("order"));
		assertNull(disk(domain, "hdc").getChild("boot"));
		// These keys are present but empty, yet the asserts below show the os element still gets a
		// machine, bootmenu, loader, nvram, smbios and bios.
		vm("vm.bios.bootdev=disk", "vm.vcpu.arch=x86_64", "vm.bootmenu=", "vm.loader=", "vm.nvram=", "vm.smbios=", "vm.bios=");
		// The property is set only for this build and cleared in finally, so a failing build
		// cannot leave it set for later tests in the same JVM.
		System.setProperty("install.on.type", "vm");
		try {
			os = domain(false, param()).getChild("os");
		} finally {
			System.clearProperty("install.on.type");
		}
		// With that property the machine is pc-i440fx-rhel7.0.0, arch comes from vm.vcpu.arch, and
		// boot device disk gives hd and then cdrom.
		assertEquals("pc-i440fx-rhel7.0.0", os.getChild("type").getAttributeValue("machine"));
		assertEquals("x86_64", os.getChild("type").getAttributeValue("arch"));
		assertEquals(Arrays.asList("hd", "cdrom"), attributeValues(os.getChildren("boot"), "dev"));
		assertEquals("3000", os.getChild("bootmenu").getAttributeValue("timeout"));
		assertEquals("rom", os.getChild("loader").getAttributeValue("type"));
		assertEquals("/usr/share/OVMF/OVMF_VARS.fd", os.getChild("nvram").getAttributeValue("template"));
		assertEquals("sysinfo", os.getChild("smbios").getAttributeValue("mode"));
		assertEquals("yes", os.getChild("bios").getAttributeValue("useserial"));
	}

	@Test
	public void disksFollowTheirFileTypeDeviceTypeAndSnapshotChain() throws Exception {
		vm();
		disk("disk-1", "vdisk.file.type=file", "vdisk.dev.type=disk", "vdisk.devname=vda");
		disk("disk-2", "vdisk.file.type=block", "vdisk.dev.type=disk", "vdisk.devname=vdb", "vdisk.drivertype=scsi");
		disk("disk-3", "vdisk.file.type=file", "vdisk.dev.type=disk", "vdisk.devname=vdc", "vdisk.enable=false");
		disk("disk-4", "vdisk.dev.type=disk", "vdisk.devname=vdd");
		for (String share : Arrays.asList("share-1", "share-2")) {
			grid.put(share, "vdisk.id=" + share, "vdisk.storageid=st", "vdisk.file.type=file", "vdisk.dev.type=sharedisk");
			grid.put("mount-" + share, "vm_sharedisk_mount.id1=vm1", "vm_sharedisk_mount.id2=" + share);
		}
		// snap-2 names snap-1 as its parent, so snap-2 ends the chain.
		grid.put("snap-1", "snapshot.vmid=vm1", "snapshot.id=aaaaaaaa11");
		grid.put("snap-2", "snapshot.vmid=vm1", "snapshot.id=bbbbbbbb22", "snapshot.parentid=aaaaaaaa11");
		Element domain = domain(false, param());
		// A file disk with snapshots points at the end of the chain: the disk id, then .snap-,
		// then the first eight characters of bbbbbbbb22. The driver type becomes qcow2.
		assertEquals("/images" + File.separator + "disk-1.snap-bbbbbbbb", source(domain, "vda", "file"));
		assertEquals("qcow2", disk(domain, "vda").getChild("driver").getAttributeValue("type"));
		// A block disk uses a dev source, a raw driver, the bus from vdisk.drivertype, and an
		// iotune whose read_bytes_sec is 0.
		assertEquals("/images" + File.separator + "disk-2", source(domain, "vdb", "dev"));
		assertEquals("raw", disk(domain, "vdb").getChild("driver").getAttributeValue("type"));
		assertEquals("scsi", disk(domain, "vdb").getChild("target").getAttributeValue("bus"));
		assertEquals("0", disk(domain, "vdb").getChild("iotune").getChildText("read_bytes_sec"));
		// A disabled disk is left out entirely.
		assertNull(disk(domain, "vdc"));
		// A disk with no file type is written like a block disk, with a dev source.
		assertEquals("/images" + File.separator + "disk-4", source(domain, "vdd", "dev"));
		// Shared disks take names from sdz downward, so share-1 gets sdz and share-2 gets sdy.
		assertEquals("/images" + File.separator + "share-1", source(domain, "sdz", "file"));
		assertEquals("/images" + File.separator + "share-2", source(domain, "sdy", "file"));
		// A blank device name makes the build throw SystemException.
		disk("disk-1", "vdisk.file.type=file", "vdisk.dev.type=disk", "vdisk.devname= ");
		assertThrows(SystemException.class, () -> xml(false, param()));
	}

	@Test
	public void cephDiskUsesRbdWithItsMonitorsAndAuthAndNeedsTheUuid() throws Exception {
		grid.put("ceph", "storage.type=CEPH", "storage.ceph.poolname=pool", "storage.ceph.monitorip=mon1,mon2");
		vm("vm.storageid=ceph");
		disk("disk-1", "vdisk.storageid=ceph", "vdisk.dev.type=disk", "vdisk.devname=vda");
		// The uuid param carries the secret: 5e0c9a_ceph gives the secret uuid 5e0c9a.
		Element disk = disk(domain(false, param("uuid=5e0c9a_ceph")), "vda");
		Element source = disk.getChild("source");
		// A ceph disk uses an rbd source named pool/disk id, one host per comma-separated monitor,
		// each on port 6789, and auth as admin.
		assertEquals("rbd", source.getAttributeValue("protocol"));
		assertEquals("pool/disk-1", source.getAttributeValue("name"));
		assertEquals(Arrays.asList("mon1", "mon2"), attributeValues(source.getChildren("host"), "name"));
		assertEquals(Arrays.asList("6789", "6789"), attributeValues(source.getChildren("host"), "port"));
		assertEquals("admin", disk.getChild("auth").getAttributeValue("username"));
		assertEquals("5e0c9a", disk.getChild("auth").getChild("secret").getAttributeValue("uuid"));
		// Without the uuid param, a ceph disk makes the build fail.
		assertThrows(SystemException.class, () -> xml(false, param()));
	}

	@Test
	public void cdromAndFloppyImagesComeFromTheMirrorStorage() throws Exception {
		grid.put("img-cd", "image.filename=cd.iso");
		grid.put("img-fd", "image.filename=fd.vfd");
		vm("vm.cdrom.imageid=img-cd", "vm.floppy.imageid=img-fd");
		Element domain = domain(false, param());
		assertEquals("/mirrors" + File.separator + "cd.iso", source(domain, "hdc", "file"));
		assertEquals("/mirrors" + File.separator + "fd.vfd", source(domain, "fda", "file"));
		// Overwriting mirrors_storage with an empty record removes its location, and the build
		// then throws SystemException.
		grid.put("mirrors_storage");
		assertThrows(SystemException.class, () -> xml(false, param()));
	}

	@Test
	public void sdnVnicsUseTheirPortOnOvsOrTheHybridBridge() throws Exception {
		vm();
		// vnic1 is plain SDN with a vlan and the e1000 model, while vnic12 is the OVS hybrid
		// variant of the same port.
		vnic("vnic-a", "vnic.name=vnic1", "vnic.network.type=sdn", "vnic.portid=" + PORT, "vnic.vlanid=12", "vnic.drivertype=e1000");
		vnic("vnic-b", "vnic.name=vnic12", "vnic.network.type=sdn", "vnic.portid=" + PORT, "vnic.isovshybrid=true");
		List<Element> nics = domain(false, param()).getChild("devices").getChildren("interface");
		Element pure = nics.get(0);
		// Plain SDN attaches to br-int with a virtualport whose interfaceid is the port id, and
		// its tap is tap plus the port's first eleven characters.
		assertEquals("br-int", pure.getChild("source").getAttributeValue("bridge"));
		assertEquals("tap97caa52a-cf", pure.getChild("target").getAttributeValue("dev"));
		assertEquals(PORT, pure.getChild("virtualport").getChild("parameters").getAttributeValue("interfaceid"));
		assertEquals("12", pure.getChild("vlan").getChild("tag").getAttributeValue("id"));
		assertEquals("e1000", pure.getChild("model").getAttributeValue("type"));
		// vnic1 gives slot 0x01.
		assertEquals("0x01", pure.getChild("address").getAttributeValue("slot"));
		Element hybrid = nics.get(1);
		// The hybrid vnic joins a qbr bridge named from the same eleven characters and has no
		// virtualport; vnic12 gives slot 0x0c, which is 12 in hex.
		assertEquals("qbr97caa52a-cf", hybrid.getChild("source").getAttributeValue("bridge"));
		assertNull(hybrid.getChild("virtualport"));
		assertEquals("0x0c", hybrid.getChild("address").getAttributeValue("slot"));
	}

	@Test
	public void sriovVnicBecomesAPciHostdev() throws Exception {
		vm();
		vnic("vnic-a", "vnic.name=vnic0", "vnic.sriov.enable=true");
		Map<String, Object> param = param();
		// The sriov param lists PCI device names, and the SR-IOV vnic takes its address from
		// pci_0000_81_00_6.
		param.put("sriov", Arrays.asList("pci_0000_81_00_6"));
		Element devices = domain(false, param).getChild("devices");
		// The vnic becomes a vfio hostdev instead of an interface; the name splits into domain
		// 0x0000, bus 0x81, slot 0x00 and function 0x6.
		assertNull(devices.getChild("interface"));
		Element hostdev = devices.getChild("hostdev");
		assertEquals("vfio", hostdev.getChild("driver").getAttributeValue("name"));
		Element address = hostdev.getChild("source").getChild("address");
		assertEquals("0x0000", address.getAttributeValue("domain"));
		assertEquals("0x81", address.getAttributeValue("bus"));
		assertEquals("0x00", address.getAttributeValue("slot"));
		assertEquals("0x6", address.getAttributeValue("function"));
	}

	@Test
	public void aVnicWithoutBridgeIsRefusedUnlessTheVmIsAFileBackup() throws Exception {
		vm();
		vnic("vnic-a", "vnic.name=vnic0");
		// A vnic with only a name, with neither bridge id nor network type, makes the build throw.
		assertThrows(SystemException.class, () -> xml(false, param()));
		// With isFileBackup=true the same vnic is skipped and no interface is written.
		assertNull(domain(false, param("isFileBackup=true")).getChild("devices").getChild("interface"));
	}

	@Test
	public void graphicsFollowTheTypeListTheConnectionTypeAndThePasswordRule() throws Exception {
		vm("vm.connection.type=SPICE", "vm.vncpasswd=secret");
		Element graphics = domain(false, param()).getChild("devices").getChild("graphics");
		// The connection type SPICE, in capitals, gives lowercase spice graphics, with the VNC
		// password as passwd, listening on 0.0.0.0.
		assertEquals("spice", graphics.getAttributeValue("type"));
		assertEquals("secret", graphics.getAttributeValue("passwd"));
		assertEquals("0.0.0.0", graphics.getAttributeValue("listen"));
		Map<String, Object> vnc = new HashMap<String, Object>(param("vm.graphic.type=vnc", "vm.vncpasswd=111111"));
		Map<String, Object> spice = new HashMap<String, Object>(param("vm.graphic.type=spice"));
		// Devices is driven directly with an attribute map that holds an empty vdisks list and a
		// vm.graphic list of two graphic maps, so more than one graphics element can be checked.
		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("vdisks", new ArrayList<Map<String, String>>());
		attributes.put("vm.graphic", Arrays.asList(vnc, spice));
		Devices devices = new Devices();
		devices.processDevices(attributes, param());
		List<Element> list = devices.getElement().getChildren("graphics");
		assertEquals(Arrays.asList("vnc", "spice"), attributeValues(list, "type"));
		assertNull(list.get(0).getAttributeValue("passwd"));
		assertEquals("127.0.0.1", list.get(0).getAttributeValue("listen"));
		assertEquals("yes", list.get(0).getAttributeValue("autoport"));
		assertEquals("network", list.get(1).getChild("listen").getAttributeValue("type"));
	}

	@Test
	public void usb3AndRedirectAddTheirControllersAndSerial() throws Exception {
		vm("vm.usb3.enable=false", "vm.redirectenable=true");
		Element devices = domain(false, param()).getChild("devices");
		// With these flags the controllers are pci-root, pci-bridge, nec-xhci and two without a
		// model, the last of type virtio-serial.
		assertEquals(Arrays.asList("pci-root", "pci-bridge", "nec-xhci", null, null),
				attributeValues(devices.getChildren("controller"), "model"));
		assertEquals("virtio-serial", devices.getChildren("controller").get(4).getAttributeValue("type"));
		Element serial = devices.getChild("serial");
		// Redirect adds a file serial device that logs to /var/log/vm_redirect/ plus the VM id and
		// .log.
		assertEquals("file", serial.getAttributeValue("type"));
		assertEquals("/var/log/vm_redirect/vm1.log", serial.getChild("source").getAttributeValue("path"));
	}

	@Test
	public void svmCpuGetsTheQemuCommandLine() throws Exception {
		vm("vm.os.family=windows");
		// A Windows guest with CPU_VT_TYPE=svm gets the qemu namespace and a commandline of two
		// arg elements, one of them -cpu.
		String xml = xml(false, param("CPU_VT_TYPE=svm"));
		assertTrue(xml.contains("xmlns:qemu=\"http://libvirt.org/schemas/domain/qemu/1.0\""));
		assertTrue(xml.contains("<qemu:commandline>"));
		assertTrue(xml.contains("<qemu:arg value=\"-cpu\" />"));
		// The string ____ must not appear anywhere in the output.
		assertFalse(xml.contains("____"));
		Namespace qemu = Namespace.getNamespace("http://libvirt.org/schemas/domain/qemu/1.0");
		assertEquals(2, GridFramework.parse(xml).getChild("commandline", qemu).getChildren("arg", qemu).size());
		// install_hostcputype=svm adds the commandline too, but a Linux guest gets no qemu
		// elements at all.
		assertTrue(xml(false, param("install_hostcputype=svm")).contains("<qemu:commandline>"));
		vm("vm.os.family=linux");
		assertFalse(xml(false, param("install_hostcputype=svm")).contains("qemu:"));
	}
}
