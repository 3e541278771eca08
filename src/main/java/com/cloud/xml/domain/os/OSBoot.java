/*
 * Builds the os element of a domain XML description from a map of settings. initBiosBoot reads
 * keys such as vm.uefienable, operate and vm.bios.bootdev and appends type, loader, nvram, boot,
 * bootmenu, smbios and bios children through the inherited addTextElement, in the order they are
 * checked. The children sit in the inherited list until getElement turns them into JDOM content.
 * The nvram template and value are read from fields during initBiosBoot, so their setters must run
 * first.
 */
package com.cloud.xml.domain.os;

import com.check.util.CheckUtil;
import com.cloud.xml.domain.struct.TextElement;
import com.cloud.xml.domain.struct.TextElementList;

import java.util.Map;

public class OSBoot extends TextElementList {

    /**
     * Default template for the nvram child added when vm.nvram is present; setNvramTemplate
     * replaces it.
     */
    private String nvramTemplate = "/usr/share/OVMF/OVMF_VARS.fd";
    private String loaderValue;
    private String nvramValue;

    public String getNvramTemplate() {
        return nvramTemplate;
    }

    public void setNvramTemplate(String nvramTemplate) {
        this.nvramTemplate = nvramTemplate;
    }

    public OSBoot() {
        super("os");
    }

    public String getLoaderValue() {
        return loaderValue;
    }

    public void setLoaderValue(String loaderValue) {
        this.loaderValue = loaderValue;
    }

    public String getNvramValue() {
        return nvramValue;
    }

    public void setNvramValue(String nvramValue) {
        this.nvramValue = nvramValue;
    }

    /**
     * Each call appends to the same inherited list and never clears it, so a second call
     * duplicates every child. Most keys are tested with containsKey, so a key present with any
     * value, even false, turns its element on.
     */
    public void initBiosBoot(Map<String, Object> attributes) {
        TextElement vtype = new TextElement("type");

        if ("vm".equals(CheckUtil.getInstallOnType())) {
            vtype.setAttribute("machine", "pc-i440fx-rhel7.0.0");
        }

        // The value is cast to String, so a non-String value under this key throws
        // ClassCastException.
        if (attributes.containsKey("vm.vcpu.arch")){
            vtype.setAttribute("arch", (String) attributes.get("vm.vcpu.arch"));
        }

        vtype.setText("hvm");
        this.addTextElement(vtype);

        TextElement hdBoot = new TextElement("boot");
        hdBoot.setAttribute("dev", "hd");
        TextElement cdBoot = new TextElement("boot");
        cdBoot.setAttribute("dev", "cdrom");


        Object uefienable = attributes.get("vm.uefienable");
        // Only the String "true" enables these elements; a Boolean TRUE does not equal it.
        if(uefienable!=null&&"true".equals(uefienable)){
            TextElement loaderBoot = new TextElement("loader");
            TextElement nvramBoot = new TextElement("nvram");

            loaderBoot.setText("/usr/share/edk2.git/ovmf-x64/OVMF_CODE-pure-efi.fd");
            nvramBoot.setText("/usr/share/edk2.git/ovmf-x64/OVMF_VARS-pure-efi.fd");

            this.addTextElement(loaderBoot);
            this.addTextElement(nvramBoot);
        }




        Object operate = attributes.get("operate");
        // With operate "start", vm.bios.bootdev picks the layout: "cdrom" adds only a bootmenu
        // with timeout 15000 and no boot order, "disk" adds hd then cdrom, and any other value
        // such as "network" adds a bootmenu with timeout 3000. Any other operate, or no bootdev,
        // gives hd then cdrom.
        if ("start".equals(operate)){
            Object o = attributes.get("vm.bios.bootdev");
            if (o!=null){
                if (o.equals("cdrom")){
                    TextElement bootmenu = new TextElement("bootmenu");
                    bootmenu.setAttribute("enable", "yes");
                    bootmenu.setAttribute("timeout", "15000");
                    this.addTextElement(bootmenu);

                }else if (o.equals("disk")){
                    this.addTextElement(hdBoot);
                    this.addTextElement(cdBoot);
                }else{
                    TextElement bootmenu = new TextElement("bootmenu");
                    bootmenu.setAttribute("enable", "yes");
                    bootmenu.setAttribute("timeout", "3000");
                    this.addTextElement(bootmenu);
                }
            }else{
                this.addTextElement(hdBoot);
                this.addTextElement(cdBoot);
            }
        }else{
            this.addTextElement(hdBoot);
            this.addTextElement(cdBoot);
        }

        // Added independently of the branch above, so a start with a non-disk bootdev plus this
        // key yields two bootmenu children.
        if (attributes.containsKey("vm.bootmenu")){
            TextElement bootmenu = new TextElement("bootmenu");
            bootmenu.setAttribute("enable", "yes");
            bootmenu.setAttribute("timeout", "3000");
            this.addTextElement(bootmenu);
        }

        if (attributes.containsKey("vm.loader")){
            TextElement loader = new TextElement("loader");
            loader.setAttribute("readonly", "yes");
            loader.setAttribute("type", "rom");
            loader.setAttribute("enable", "yes");
            loader.setAttribute("timeout", "3000");
            this.addTextElement(loader);
        }

        if (attributes.containsKey("vm.nvram")){
            TextElement nvram = new TextElement("nvram");
            // setNvramValue must run before initBiosBoot for this text to be filled.
            nvram.setAttribute("template", this.getNvramTemplate());
            nvram.setText(this.getNvramValue());
            this.addTextElement(nvram);
        }

        if (attributes.containsKey("vm.smbios")){
            TextElement smbios = new TextElement("smbios");
            smbios.setAttribute("mode", "sysinfo");
            this.addTextElement(smbios);
        }

        if (attributes.containsKey("vm.bios")){
            TextElement bios = new TextElement("bios");
            bios.setAttribute("useserial", "yes");
            bios.setAttribute("rebootTimeout", "0");
            this.addTextElement(bios);
        }
    }

}
