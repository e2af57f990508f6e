package com.evtatec.gesture;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * The device type.
 * 
 * 
 */
public final class DeviceType extends TypeSafeEnum
{

    /**
     * Unknown device type.
     */
    public static final DeviceType UNKNOWN = new DeviceType();

    /** Mouse. */
    public static final DeviceType MOUSE = new DeviceType();

    /** Touchscreen. */
    public static final DeviceType TOUCH_SCREEN = new DeviceType();

    /** Graphics tablet. */
    public static final DeviceType GRAPHICS_TABLET = new DeviceType();

    /** Digital pen. */
    public static final DeviceType DIGITAL_PEN = new DeviceType();

    /**
     * Serial version id.
     */
    private static final long serialVersionUID = 1;

}
