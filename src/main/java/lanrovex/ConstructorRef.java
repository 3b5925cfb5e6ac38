package lanrovex;

import android.support.annotation.NonNull;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public final class ConstructorRef<T> {

    private Constructor<?> ref = null;

    public ConstructorRef(@NonNull Class<?> clazz, @NonNull Field field) throws NoSuchMethodException {
        if (field.isAnnotationPresent(ParameterTypes.class)) {
            ParameterTypes paramTypes = field.getAnnotation(ParameterTypes.class);
            ref = clazz.getDeclaredConstructor(paramTypes.value());
        } else if(field.isAnnotationPresent(ClassNames.class)){
            ClassNames classNames = field.getAnnotation(ClassNames.class);
            String[] strClasses = classNames.value();
            Class<?>[] types = new Class[strClasses.length];
            for(int i=0; i<strClasses.length;i++){
                try {
                    types[i] = Class.forName(strClasses[i]);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            ref = clazz.getDeclaredConstructor(types);
        }else {
            ref = clazz.getDeclaredConstructor();
        }

        ref.setAccessible(true);
    }

    public T newInstance() {
        T ret = null;

        try {
            ret = (T) ref.newInstance();
        } catch (Exception e) {
        }

        return ret;
    }

    public T newInstance(Object... params) {
        T ret = null;

        try {
            ret = (T) ref.newInstance(params);
        } catch (Exception e) {
        }

        return ret;
    }
}
