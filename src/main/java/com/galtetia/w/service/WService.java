/*
 * Serializable description of one service: its name, type, port type, target namespace, WSDL
 * location and element arrays for inputs, outputs and faults. Inputs and outputs can be grown one
 * element at a time or replaced whole, while faults can only be replaced. toString reports the
 * name alone.
 */
package com.galtetia.w.service;

import com.galtetia.w.datastructure.WElement;

import java.io.Serializable;

public class WService implements Serializable {
  public final static long serialVersionUID = 1L;
	private String serviceType;
	private String name;
	private String portType;
	private String tns;
	private String wsdlURL;
	
	/**
	 * These stay null until set or first appended to. The getters return the stored array itself,
	 * so changes a caller makes to it show through here.
	 */
	private WElement[] inputs;
	private WElement[] outputs;
	private WElement[] faults;
	
	public String getName(){
		return this.name;
	}
	public void setName(String name){
		this.name = name;
	}

	public WElement[] getInputs(){
		return this.inputs;
	}
	public WElement[] getOutputs(){
		return this.outputs;
	}
	public WElement[] getFaults(){
		return this.faults;
	}
	public void setInputs(WElement[] inputs){
		this.inputs = inputs;
	}
	public void setOutputs(WElement[] outputs){
		this.outputs = outputs;
	}
	public void setFaults(WElement[] faults){
		this.faults = faults;
	}
	
	/**
	 * Appends by copying into an array one slot longer, so the length always equals the input
	 * count; a null or empty array becomes one slot. adOutput does the same for outputs.
	 */
	public void addInput(WElement input){
		if(this.inputs != null && this.inputs.length > 0){
			WElement[] temp = new WElement[this.inputs.length + 1];
			System.arraycopy(inputs, 0, temp, 0, inputs.length);
			this.inputs = temp;
		}else{
			this.inputs = new WElement[1];
		}
		this.inputs[this.inputs.length - 1] = input;
	}
	public void adOutput(WElement output){
		if(this.outputs != null && this.outputs.length > 0){
			WElement[] temp = new WElement[this.outputs.length + 1];
			System.arraycopy(outputs, 0, temp, 0, outputs.length);
			this.outputs = temp;
		}else{
			this.outputs = new WElement[1];
		}
		this.outputs[this.outputs.length - 1] = output;		
	}
	
	
	public String getPortType() {
		return portType;
	}
	public void setPortType(String portType) {
		this.portType = portType;
	}
	public String getTns() {
		return tns;
	}
	public void setTns(String tns) {
		this.tns = tns;
	}
	
	public String getServiceType() {
		return serviceType;
	}
	public void setServiceType(String serviceType){
		this.serviceType = serviceType;
	}
	
	public String getWsdlURL() {
		return wsdlURL;
	}
	public void setWsdlURL(String wsdlURL) {
		this.wsdlURL = wsdlURL;
	}
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("name=").append(this.name).append("\n");
		return sb.toString();
	}
}
