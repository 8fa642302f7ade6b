/*
 * Input channel that stores its own value, id, name, image and number. Each setter returns early
 * when the old and new values are both non-null and equal. Otherwise it stores the new value and
 * raises the changed-after-read-from-db flag.
 */
package com.mivolin.core_1msmartphone.model.channels;

public class AnalogIn extends Analog {
	private Integer value;
	
    @Override
    public Integer getValue() {
        return value;
    }

    @Override
    public void setValue(Integer value) {
    	// A null on either side always counts as a change. For example, setting null over null or
    	// 5 over null still raises the flag.
    	if((this.value != null) && (value != null) && (this.value.intValue() == value.intValue()))
    		return;
    
        this.value = value;
        setChangedAfterReadFromDb(true);
    }

    private Integer id;

    public Integer getID() {
        return this.id;
    }

    public void setID(Integer id) {
    	// Compares with intValue(), so two distinct Integer objects holding 1000 count as equal.
    	if((this.id != null) && (id != null) && (this.id.intValue() == id.intValue()))
    		return;
    	
        this.id = id;
        setChangedAfterReadFromDb(true);
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
    	// Uses equals, so identical text in different String objects is not a change.
    	if((this.name != null) && (name != null) && (this.name.equals(name)))
    		return;
    	
        this.name = name;
        setChangedAfterReadFromDb(true);
    }

    private String img;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
    	if((this.img != null) && (img != null) && (this.img.equals(img)))
    		return;
    	
        this.img = img;
        setChangedAfterReadFromDb(true);
    }

    private Integer number;

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
    	if((this.number != null) && (number != null) && (this.number.intValue() == number.intValue()))
    		return;
    	
        this.number = number;
        setChangedAfterReadFromDb(true);
    }
}
