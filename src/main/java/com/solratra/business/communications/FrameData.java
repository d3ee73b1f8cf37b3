package com.solratra.business.communications;

/** Representa un dato incluido en un mensaje (se incluyen en el CommandFrame). Cada elemento 
 * se diferencia de otro por el código de campo
 */

public class FrameData {
    private int myDataLabel;
    private String myDataValue; 
    
    /**
     * A label of -1 and an empty value mark an unset field.
     */
    public FrameData() {
        myDataLabel = -1;
        myDataValue = ""; 
    }
    
    public FrameData(int label, String value) {
        myDataLabel = label;
        myDataValue = value;
    }
    
    public FrameData(int label, int value) {
        this(label, Integer.toString(value));
    }
    
    /**
     * Label and value are copied, and Strings are immutable, so later setters on either object do
     * not affect the other.
     */
    public FrameData(FrameData dataOrigin){
    	myDataLabel = dataOrigin.getLabel();
        myDataValue = dataOrigin.getValue();
    }
    
    public int getLabel(){
        return myDataLabel; 
    }
    
    public void setLabel(int dataLabel){
        myDataLabel = dataLabel; 
    }
    
    public String getValue(){
        return myDataValue; 
    }
    
    public void setDataValue(String value){
        myDataValue = value; 
    }
    
    /**
     * Compara 2 campos de datos por su etiqueta
     * @param other
     * @return 0 si tienen la misma etiqueta, 1 en caso contrario
     */
    public int compareTo(FrameData other){
        int result = 1;
        if(other != null && myDataLabel == other.getLabel()){
            result = 0;
        }
        return result;
    }
    
}
