package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 *SharedPreferences存取模板类
 * @param <T>
 */

public abstract class SharedPrefStore<T> {
    private SharedPreferences mSharedPreferences;
    private String mSaveFileName;

    /**
     * @param context 上下文
     * @param saveFileName SharedPreferences文件名
     */
    public SharedPrefStore(Context context, String saveFileName){
        mSaveFileName = saveFileName;
        mSharedPreferences = context.getSharedPreferences(mSaveFileName, Context.MODE_PRIVATE);
    }

    /**
     * 数据持久化
     * @param data 需要持久化的数据
     */
    public void saveData(T data){
        // commit() writes synchronously on the calling thread.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(getSaveKey(), getSaveContent(data));
        editor.commit();
    }

    /**
     * 持久化数据清除
     */
    public void clearData(){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Clears the whole file, not just this store's key, so other keys in the same file are
        // lost.
        editor.clear();
        editor.commit();
    }

    /**
     * 获取持久化数据
     * @return 持久化数据
     */
    public T getData(){
        String content = mSharedPreferences.getString(getSaveKey(), "");
        // Both a missing value and an empty string come back as null, and convert is never called
        // with "".
        if( TextUtils.isEmpty(content)){ return null; }
        return convert(content);
    }

    /**
     * 方便查询数据以及覆盖数据
     * @return 存放数据的key值
     */
    public abstract String getSaveKey();

    /**
     * key-value键值对的value，一般为T的字符串形式
     * @param data 需要持久化的数据
     * @return value值
     */
    public abstract String getSaveContent(T data);

    /**
     * 根据key值查询到的value反解成T,对应于getSaveContent方法
     * @param data 从SharedPreferences中查找到的字符串
     * @return 映射成T的数据
     */
    public abstract T convert(String data);
}
