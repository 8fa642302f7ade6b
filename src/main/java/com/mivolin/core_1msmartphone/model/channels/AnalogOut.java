/*
 * Output channel with the same fields and early-return setters as AnalogIn. For value, id, name
 * and number, an equal non-null value is ignored, and anything else is stored and raises the
 * changed-after-read-from-db flag.
 */
package com.mivolin.core_1msmartphone.model.channels;

public class AnalogOut extends Analog {
    private Integer value;

    @Override
    public Integer getValue() {
        return value;
    }

    @Override
    public void setValue(Integer value) {
    	// Comparing intValue() treats equal numbers as equal even when the boxed Integer objects
    	// differ, such as two separate 1000 values. Null on either side always passes through to
    	// the assignment.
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
