package br.com.quanedor.managers;

import android.content.Context;
import android.text.TextUtils;

import br.com.quanedor.utils.bitmaps.BitmapDiskCache;
import br.com.quanedor.utils.bitmaps.EMDiskBasedCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe utilitária para obter e enviar dados ao cache do armazenamento interno do aplicativo.
 * A classe usa o singleton para garantir que dados sejam enviados aos mesmos locais com sucesso e consistência
 */
public class DiskCacheManager {

    // Define nome do direotio para armazenar os dados em cache do aplicativo
    private static final String DEFAULT_CACHE_DIR = "data";
    private static final String DEFAULT_CACHE_IMAGE_DIR = "photos";

    //Instância única
    private static DiskCacheManager mInstance = null;

    //Contexto do Cache
    private Context mContext;

    //Cache de dados baseado no disco
    private EMDiskBasedCache mDiskBasedCache;

    //Cache de bitmaps
    private BitmapDiskCache mBitmapDiskCache;

    /**
     * Retorna a instância da classe desta singleton
     *
     * @param context Contexto de uso do Singleton
     * @return Singleton
     */
    public static DiskCacheManager getInstance(Context context) {
        //Não temos um instância
        if (mInstance == null) {
            //Cria a instância
            mInstance = new DiskCacheManager(context);
        }
        return mInstance;
    }

    /**
     * Contructor para o CacheDiskManager, configuramos os folders para realizar o chache e
     * instanciamos os caches de dados e de imagens
     */
    private DiskCacheManager(Context context) {
        // As in CacheManager, the first context is kept for the whole process. Both folders live
        // under getCacheDir, which Android may clear when storage runs low.
        mContext = context;

        //Obtém o directorio para os dados
        File cacheDir = new File(mContext.getCacheDir(), DEFAULT_CACHE_DIR);
        //Cria o diretorio caso ainda não exista
        cacheDir.mkdirs();
        //Define um novo cache para o aplicativo
        mDiskBasedCache = new EMDiskBasedCache(cacheDir);
        //Inicia a chache
        mDiskBasedCache.initialize();

        //Diretório para imagens
        File imageCacheDir = new File(mContext.getCacheDir(), DEFAULT_CACHE_IMAGE_DIR);
        //Cria o diretorio caso ainda não exista
        imageCacheDir.mkdirs();
        //Define um novo cache para o aplicativo
        mBitmapDiskCache = new BitmapDiskCache(imageCacheDir);
        //Inicia a cache
        mBitmapDiskCache.initialize();
    }

    /**
     * Obtém uma file do disco baseado em uma determinada chave
     *
     * @param key Chave para a recuperação do item
     * @return Arquivo existente no disco, null se nao existir
     */
    public File getFile(String key) {
        return mDiskBasedCache.getFileForKey(key);
    }

    /**
     * Obtém uma file do disco baseado em uma determinada chave
     *
     * @param key Chave para a recuperação do item
     * @return Arquivo existente no disco, null se nao existir
     */
    public File getImagefile(String key) {
        return getmBitmapDiskCache().getFileForKey(key);
    }


    /**
     * Salva um texto no formato de string no disco
     *
     * @param key  Chave para a string
     * @param data Texto que deve ser salvo
     */
    public void putString(String key, String data) {
        // Encoded with the platform default charset. getString reads back with FileReader, which
        // uses the same default.
        mDiskBasedCache.put(key, data.getBytes());
    }

    /**
     * Obtém um texto no formato de string pelo disco
     *
     * @param key Chave para a string
     * @return Texto encontrado no disco
     */
    public String getString(String key) throws IOException {
        String s = null;
        File file = mDiskBasedCache.get(key);

        if (file != null && file.exists()) {
            //Lê o arquivo
            BufferedReader buff = new BufferedReader(new FileReader(file));

            //Define o texto do arquivo
            StringBuilder strBuilder = new StringBuilder();
            String str;
            try {
                // readLine drops line breaks, so multi-line text comes back joined. JSON from putJSON
                // is single-line and is not affected.
                while ((str = buff.readLine()) != null) {
                    strBuilder.append(str);
                }
                s = strBuilder.toString();
            } finally {
                //Fecha o arquivo
                buff.close();
            }
        }

        return s;
    }

    /**
     * Salva um objeto JSON no disco
     *
     * @param key  Chave para o objeto JSON
     * @param data Objeto que deve ser salvo
     */
    public void putJSON(String key, JSONObject data) {
        putString(key, data.toString());
    }

    /**
     * Obtém um objeto JSON pelo disco
     *
     * @param key Chave para o objeto JSON
     * @return Objeto JSON encontrado no disco
     */
    public JSONObject getJSON(String key) throws JSONException, IOException {
        String tmp = getString(key);
        // A missing or empty entry gives null instead of a parse exception.
        return !TextUtils.isEmpty(tmp) ? new JSONObject(tmp) : null;
    }

    /**
     * Realiza a limpeza das imagens salvas em disco
     */
    public void clearAll() {
        //Limpa o cache de imagens
        mBitmapDiskCache.clear();
    }

    public BitmapDiskCache getmBitmapDiskCache() {
        return mBitmapDiskCache;
    }
}
