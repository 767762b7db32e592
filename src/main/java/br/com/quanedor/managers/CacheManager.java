package br.com.quanedor.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import br.com.quanedor.dao.UserDAO;
import br.com.quanedor.model.User;
import br.com.quanedor.utils.SharedPreferencesUtils;
import br.com.quanedor.utils.Utils;
import br.com.quanedor.utils.bitmaps.BitmapMemoryCache;
import br.com.quanedor.utils.bitmaps.BitmapUtils;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * Classe utilitária para obter e enviar dados ao cache do aplicativo (memória do celular + memória
 * do aplicativo)
 * Ela é um singleton que varia a função com base no contexto
 */
public class CacheManager {

    //Instância única
    private static CacheManager mInstance = null;

    //Contexto do Cache
    private Context mContext;

    //Cache de bitmaps
    private BitmapMemoryCache mBitmapMemoryCache;

    /**
     * Constructor para CacheManager, guarda o contexto e inicia o cache de bitmaps em memória
     *
     * @param context Contexto de uso do cache
     */
    private CacheManager(Context context) {
        // getInstance ignores every later context, so the first one's application context serves the whole process.
        mContext = context.getApplicationContext();

        // Obtém a máxima memória disponível
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Utiliza 1/8 da memória do aplicativo para esse cache.
        final int cacheSize = maxMemory / 8;

        // Inicia cache de bitmaps em memória
        mBitmapMemoryCache = new BitmapMemoryCache(cacheSize);
    }

    /**
     * Retorna a instância da classe desta singleton
     *
     * @param context Contexto de uso do Singleton
     * @return Singleton
     */
    public static CacheManager getInstance(Context context) {
        //Não temos um instância
        if (mInstance == null) {
            //Cria a instância
            mInstance = new CacheManager(context);
        }
        return mInstance;
    }

    public Bitmap getBitmap(String url) {
        return mBitmapMemoryCache.get(url);
    }

    public void setBitmap(String url, Bitmap bitmap) {
        mBitmapMemoryCache.putBitmap(url, bitmap);
    }

    public String objectToJSON(Object object) {
        Gson gson = new Gson();

        return gson.toJson(object);
    }

    /**
     * These flags share one configuration file and return false for a key that was never stored.
     */
    public Boolean getTypeStudentsOrder() {
        return getBooleanDataFromCache("br.com.quanedor.SHARED_CONFIGURATIONS",
                "SHARED_KEY_CONFIGURATIONS_ORDER");
    }

    public Boolean getTypePostSleepConfiguration() {
        return getBooleanDataFromCache("br.com.quanedor.SHARED_CONFIGURATIONS",
                "SHARED_KEY_CONFIGURATIONS_TYPE_POST_SLEEP");
    }

    public Boolean getShouldSendPostsAsync() {
        return getBooleanDataFromCache("br.com.quanedor.SHARED_CONFIGURATIONS",
                "SHARED_KEY_CONFIGURATIONS_ASYNC_POST");
    }

    /**
     * Returns null when no user data is stored or when parsing fails; parse exceptions are
     * swallowed here.
     */
    public User retrieveUserFromCache() {
        User user = null;
        String response = null;
        response = getDataFromCache("br.com.quanedor.SHARED_PREFERENCES_USERDATA",
                "user_data_list");

        try {
            if (!TextUtils.isEmpty(response)) {
                user = UserDAO.parseUserInfo(new JSONObject(response));
            }
        } catch (Exception ex) {
        }

        return user;
    }

    /**
     * Realiza a limpeza de todos os dados gerados pela classe utilitária de shared
     * preferences
     */
    public void clearAllData(String fileName) {
        SharedPreferencesUtils sharedPref = getSharedPrefs(fileName);
        sharedPref.clearAllData();
    }

    /**
     * Realiza a busca pelo domínio da requisição que precisamos realizar
     *
     * @return Domínio de acesso salve no cache
     */
    public String retrieveDomainUrl() {
        String domain = retrieveDomainUrlOnly();

        // Only the test school that the host names in this setting is served over plain http.
        domain = TextUtils.isEmpty(domain) ? null : domain.equals(System.getProperty("br.com.quanedor.PLAIN_HTTP_SCHOOL")) ?
                "http://" + domain + ".schoolhub.example" :
                "https://" + domain + ".schoolhub.example";

        return domain;
    }


    public String retrieveDomainUrlOnly() {
        String domain = getDataFromCache("br.com.quanedor.SHARED_DOMAIN_URL",
                "SHARED_KEY_DOMAIN_URL");

        if (!TextUtils.isEmpty(domain)) {
            domain = domain.replace("https://", "");
            domain = domain.replace("http://", "");
            domain = domain.replace("/", "");
            domain = domain.replace(".schoolhub.example", "");
        }

        return domain;
    }

    public List<?> jsonToListObject(String listObjects, Type typeToken) {
        Gson gson = new Gson();

        // Null input returns null. Otherwise the cast is unchecked and the element type comes from
        // typeToken.
        return listObjects == null ? null : (List<?>) gson.fromJson(listObjects,
                typeToken);
    }

    public Object jsonToObject(String object, Class<?> cls) {
        Gson gson = new Gson();

        return object == null ? null : gson.fromJson(object,
                cls);
    }

    /**
     * Get a shared prefs with a specific file name
     **/
    private SharedPreferencesUtils getSharedPrefs(String sharedPrefFileName) {
        // A new wrapper is built on every call; nothing is kept between calls.
        return new SharedPreferencesUtils(mContext, sharedPrefFileName);
    }

    /**
     * Salva no cache alguma informação baseada em uma string.
     *
     * @param sharefFileName Nome do arquivo que deve ser salvo
     * @param key            Chave para a string no cache
     * @param data           Dados pertinentes a string
     */
    public void saveDataInCache(String sharefFileName, String key, String data) {
        SharedPreferencesUtils sharedPref = getSharedPrefs(sharefFileName);
        sharedPref.storeString(key, data);
    }

    public void saveDataInCache(String sharefFileName, String key, Boolean data) {
        SharedPreferencesUtils sharedPref = getSharedPrefs(sharefFileName);
        sharedPref.storeBoolean(key, data);
    }

    /**
     * Realiza a procura de algum valor no cache
     *
     * @param sharefFileName Nome do arquivo que deve ser buscado
     * @param key            Chave para a string no cache
     * @return Valor encontrado no cache
     */
    public String getDataFromCache(String sharefFileName, String key) {
        SharedPreferencesUtils sharedPref = getSharedPrefs(sharefFileName);
        return sharedPref.getString(key, null);
    }

    public Boolean getBooleanDataFromCache(String sharefFileName, String key) {
        SharedPreferencesUtils sharedPref = getSharedPrefs(sharefFileName);
        return sharedPref.getBoolean(key, false);
    }

    /**
     * Removes a value from the device's cache
     */
    public void removeDataFromCache(String sharefFileName, String key) {
        SharedPreferencesUtils sharedPref = getSharedPrefs(sharefFileName);
        sharedPref.deleteKey(key);
    }

    /**
     * Realiza a recuperação de uma imagem que deve estar salva no cache
     */
    public Bitmap getImageFromCache(String stringUrl, ImageView imageView) throws OutOfMemoryError {
        // Tries memory first, then disk, and copies a disk hit into memory. Disk exceptions are
        // swallowed and give null. OutOfMemoryError is an Error, not an Exception, so it still
        // propagates.
        Bitmap bitmap = null;

        //Tenta recuperar via memória
        Bitmap resultBitmap = CacheManager.getInstance(mContext).getBitmap(stringUrl);

        if (resultBitmap != null) {
            bitmap = resultBitmap;
        } else {
            //Tenta recuperar do disco
            try {
                resultBitmap = getBitmapFromDisk(stringUrl, imageView);

                if (resultBitmap != null) {
                    CacheManager.getInstance(mContext).setBitmap(stringUrl, resultBitmap);
                    bitmap = resultBitmap;
                }
            } catch (Exception ex) {
            }
        }

        return bitmap;
    }

    public void clearBitmapMemoryCache() {
        mBitmapMemoryCache.evictAll();
    }

    /**
     * Realiza a gravação em disco de uma imagem buscada da internet
     *
     * @throws IOException
     */
    public void saveImageInDiskCache(String stringUrl, InputStream is) throws IOException {
        // The whole image is buffered in memory, 16 KB per read, before it is stored. The stream
        // stays open and remains the caller's to close.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int nRead;
        byte[] data = new byte[16384];

        while ((nRead = is.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, nRead);
        }

        buffer.flush();

        DiskCacheManager.getInstance(mContext).getmBitmapDiskCache().put(stringUrl, buffer.toByteArray());
    }

    public void saveImageInDiskCache(String stringUrl, Bitmap bitmap) {
        DiskCacheManager.getInstance(mContext).getmBitmapDiskCache().putBitmap(stringUrl, bitmap);
    }

    /**
     * Método auxiliar para salvar uma imagem em memória
     */
    public void saveImageInMemoryCache(String stringUrl, Bitmap bitmap) {

        // A null bitmap is not stored.
        if (bitmap != null) {
            CacheManager.getInstance(mContext).setBitmap(stringUrl, bitmap);
        }
    }

    /**
     * Procura algum bitmap no disco
     *
     * @throws Exception
     */
    public Bitmap getBitmapFromDisk(String stringUrl, ImageView imageView) throws OutOfMemoryError, Exception {
        Bitmap bitmap = null;

        // Without an ImageView the disk is never read and the result is null.
        if (imageView != null) {
            // Get the size of the ImageView
            imageView.measure(0, 0);

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Only fills outWidth and outHeight without allocating pixels; calculateInSampleSize
            // needs those dimensions.
            options.inJustDecodeBounds = true;
            String filePath = DiskCacheManager.getInstance(mContext).getImagefile(stringUrl).getPath();
            BitmapFactory.decodeFile(filePath, options);

            // Calculate inSampleSize
            options.inSampleSize = BitmapUtils.calculateInSampleSize(options,
                    Utils.dpToPixels(mContext.getResources(), Utils.getScreenSize(mContext).x),
                    Utils.dpToPixels(mContext.getResources(), imageView.getMeasuredHeight()));

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            // inJustDecodeBounds must be false again here, or this decode returns no bitmap.
            bitmap = BitmapFactory.decodeFile(filePath, options);
        }

        return bitmap;
    }
}
