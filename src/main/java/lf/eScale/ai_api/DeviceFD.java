/*
 * Holds busnum and devnum ints, which start at 0, and a USBFSName string, each read and replaced
 * only through its own getter and setter.
 */
package lf.eScale.ai_api;

public class DeviceFD {
    private int busnum, devnum;
    private String USBFSName;
 
    public DeviceFD( ) {
    	// Starting from an empty string means getUSBFSName returns non-null until a caller
    	// explicitly sets null.
    	USBFSName="";
    }
 
    public int getBusnum() {
        return busnum;
    }
 
    public void setBusnum(int busnum) {
        this.busnum = busnum;
    }
 
    public int getDevnum() {
        return devnum;
    }
 
    public void setDevnum(int devnum) {
        this.devnum = devnum;
    }
 
    public String getUSBFSName() {
        return USBFSName;
    }
 
    public void setUSBFSName(String USBFSName) {
        this.USBFSName = USBFSName;
    }
}
