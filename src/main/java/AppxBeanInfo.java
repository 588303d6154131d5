/*
 * Declares a bean-info class with the default SimpleBeanInfo behavior plus one constant string.
 */
import java.beans.SimpleBeanInfo;

public final class AppxBeanInfo
  extends SimpleBeanInfo
{
  public static final String what_str = 
    "@(#)Appx $Header: /src/cvs/appx/Joe/AppxBeanInfo.java,v 1.2.2.2 2001/11/26 15:33:07 builder Exp $";
};
