package com.mitator.recognition.bean;

/**
 * The four corners of the crop area, in pixels of the camera picture.
 */
public class CropPoints {
    public SFPointF leftTopPoint;
    public SFPointF leftBottomPoint;
    public SFPointF rightTopPoint;
    public SFPointF rightBottomPoint;
}
