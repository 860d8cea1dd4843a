package kd.bos.dataentity;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/**
 * Stand-in for the host platform's TypesContainer (kd.bos API): creates an instance of a class by
 * its name.
 */
public class TypesContainer {

    public static Object createInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDException(new ErrorCode("", "Cannot create " + className + ": " + e));
        }
    }
}
