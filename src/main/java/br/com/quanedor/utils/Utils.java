package br.com.quanedor.utils;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.utils.bitmaps.ScalingUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Classe com metodos Utilitarios para o Aplicativo
 */
public class Utils {

    /*Formato para Request de Criacao de Posts*/
    public static String FORMAT_TIMESTAMP_POST = "yyyy-MM-dd'T'HH:mm:ss";
    /*Lista de Cores de Talkings*/
    private static String[] colorTalksArray = {"#001f3f", "#7FDBFF", "#0074D9", "#39CCCC", "#3D9970", "#2ECC40", "#01FF70",
            "#FFDC00", "#FF851B", "#FF4136", "#85144b", "#F012BE", "#B10DC9", "#111111", "#AAAAAA", "#DDDDDD"};
    /**
     * Same pattern as DateUtils.DATE_FORMAT_SQLLITE.
     */
    public static String FORMAT_TIMESTAMP = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    public static String FORMAT_SMALL_DATE_TIMELINE = "dd/MM HH:mm";

    /**
     * Retorna o texto com a primeira letra em maiuscula
     *
     * @param value texto a ser convertido
     * @return texto com a primeira letra maiuscula, ou null se o texto for vazio
     */
    public static String capitalizeFirstLetter(String value) {
        String returnValue;

        // Returns null, not "", for both null and empty input. Upper-casing uses the default
        // locale.
        if (TextUtils.isEmpty(value))
            returnValue = null;
        else {
            if (value.length() > 1)
                returnValue = value.substring(0, 1).toUpperCase() + value.substring(1);
            else
                returnValue = value.substring(0, 1).toUpperCase();
        }

        return returnValue;
    }


    /**
     * Verifica a conexao do Dispositivo com a rede
     */
    public static boolean checkConnection(Context context) {
        ConnectivityManager conectivtyManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Requires a connected network; hasNetworkAvailable also accepts one that is still
        // connecting. A null context throws here.
        return conectivtyManager.getActiveNetworkInfo() != null && conectivtyManager.getActiveNetworkInfo().isAvailable() && conectivtyManager.getActiveNetworkInfo().isConnected();
    }


    /**
     * Verifica se uma aplicacao esta rodando em um Tablet
     */
    public static boolean isTablet(Context context) {
        // True for both LARGE and XLARGE screen layouts.
        return context != null && (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * Converte uma String para um Objeto Date
     *
     * @param value      - Data no Formato String ( Ex: 31/01/2015 10:00:00)
     * @param typeFormat - Formato da String Data  Constantes Ex: FORMAT_TIMESTAMP , FORMAT_TIMESTAMP_POST
     * @return A data Convertida
     * @throws ParseException excessao de algo erro de parse na data
     */
    public static Date stringToDate(String value, String typeFormat) throws ParseException {
        Date date = null;
        // Empty or null value or format returns null instead of throwing.
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(typeFormat)) {
            java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(typeFormat);
            date = formatter.parse(value);
        }

        return date;
    }

    /**
     * Converte uma data para string no formato desejado ( User DATE_ONLY_FORMAT )
     *
     * @param date       - Data
     * @param typeFormat - Formato Data Desejado
     * @return data no formato Especificado
     * @throws Exception excessao de algum erro na conversao da data
     */
    public static String dateToString(Date date, String typeFormat) throws Exception {
        String result;

        if (date == null)
            result = null;
        else {
            SimpleDateFormat formatter = new SimpleDateFormat(typeFormat);
            result = formatter.format(date);
        }

        return result;
    }

    public static void createFile(String dirPath, String fileName) throws Exception {
        // The directory must already exist, because createNewFile does not create parent
        // directories.
        File file = new File(dirPath, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
    }

    public static void viewMesure(View v) {
        // The width is fixed at the current width, so this only gives meaningful results after
        // layout; before layout, getWidth() is 0.
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY);
        // An unspecified height lets getMeasuredHeight() afterwards report the view's natural
        // height at that width.
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, heightSpec);
    }

    /**
     * Verifica existe uma conexao de Rede Disponivel
     *
     * @param context Contexto da Activity
     * @return true se existe uma conexao disponivel e false se nao!
     */
    public static boolean hasNetworkAvailable(Context context) {
        boolean result = false;

        if (context != null) {

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            //should check null because in air plan mode it will be null
            result = (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting());

        }

        return result;
    }




    /**
     * Converte o Bitmap Link para um Bitmap Redimensionado.
     * @param path caminho da imagem original
     * @return caminho da imagem redimensionada, ou o caminho original se nao foi redimensionada
     * @throws IOException erro ao gravar a imagem redimensionada
     */
    public static String decodeFile(String path, int DESIREDWIDTH, int DESIREDHEIGHT) throws IOException, Exception {

        // Part 1: Decode image
        Bitmap unscaledBitmap = ScalingUtilities.decodeFile(path, DESIREDWIDTH, DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT);

        if (!(unscaledBitmap.getWidth() <= DESIREDWIDTH && unscaledBitmap.getHeight() <= DESIREDHEIGHT)) {
            // Part 2: Scale image
            Bitmap scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, DESIREDWIDTH, DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT);

            String extr = android.os.Environment.getExternalStorageDirectory().toString();

            File mFolder = new File(extr + "/TMMFOLDER");

            if (!mFolder.exists()) {
                mFolder.mkdir();
            }
            // Every call writes the same file, so the previously returned path is overwritten. A
            // caller must use the result before the next call.
            String s = "tmp.png";

            File tempFile = new File(mFolder.getAbsolutePath(), s);
            String strMyImagePath = tempFile.getAbsolutePath();

            FileOutputStream fos = new FileOutputStream(tempFile);

            // Written as JPEG at quality 75 whatever the file name.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
            fos.flush();
            fos.close();


            // scaledBitmap is freed here and must not be used afterwards.
            scaledBitmap.recycle();

            if (strMyImagePath != null) {
                return strMyImagePath;
            }
        } else {
            unscaledBitmap.recycle();
            return path;
        }

        return path;


    }
    /*
    * Coloca um icon em uma cor desejada
    * */
    public static Drawable setColorIcon(Drawable drawable, int color) {


        int red = (color & 0xFF0000) / 0xFFFF;
        int green = (color & 0xFF00) / 0xFF;
        int blue = color & 0xFF;
        // Only the offset column is non-zero for the RGB rows, so every pixel becomes the given
        // color while alpha is copied from the source.
        float[] matrix = {0, 0, 0, 0, red
                , 0, 0, 0, 0, green
                , 0, 0, 0, 0, blue
                , 0, 0, 0, 1, 0};

        ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
        drawable.setColorFilter(colorFilter);
        return drawable;
    }

    /*
       * Calculo de conversao entre dp ( densidade para pixels
       * */
    public static int dpToPixels(Resources res, int dp) {
        float scale = res.getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * scale + 0.5f);
    }

    /*
    * Retorna o tamanho total da Tela ( width, heigth)
    * */
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        // Display.getSize exists from API 13; older devices use getWidth and getHeight.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(point);

        } else {
            point.set(display.getWidth(), display.getHeight());
        }

        return point;
    }


    /*
    * Muda uma cor no android de um determinado drawble*/
    public static Drawable setColorIconWithId(int id, int color, Activity activity) {
        // color is the id of a string resource holding text such as "#RRGGBB". Color.parseColor
        // throws IllegalArgumentException if it cannot parse it.
        int iColor = Color.parseColor(activity.getString(color));
        return setColorIcon(activity.getResources().getDrawable(id), iColor);
    }

    /*
    * Concatena a URL de dominio a um API URL para formar uma URL de acesso*/
    public static String concatenateUrl(String apiUrl, Context context) {

        String domainUrl = CacheManager.getInstance(context).retrieveDomainUrl();
        // Plain concatenation: no '/' is added, so one of the two parts must supply it.
        return domainUrl + apiUrl;
    }


    /*Muda a cor da Toolbar com um efeito de animacao*/
    public static void changeToolBarColorWithAnimation(int colorFrom, int colorTo, final Toolbar toolbar, Context context) {

        // colorFrom and colorTo are color resource ids, not ARGB values.
        Integer startColor = ContextCompat.getColor(context, colorFrom);
        Integer endColor = ContextCompat.getColor(context, colorTo);
        // ArgbEvaluator interpolates each channel separately, and the listener keeps a reference
        // to toolbar until the animation ends.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                toolbar.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });
        colorAnimation.start();

    }

    public static int getHashCode(String s) {
        int result = 0;
        if (!TextUtils.isEmpty(s)) {
            for (int i = 0; i < s.length(); i++) {
                int ch = s.charAt(i);
                // (result << 5) - result is result * 31, with int overflow, so this is the same
                // formula as String.hashCode. For example, "ab" gives 97 * 31 + 98 = 3105. A null
                // or empty string gives 0.
                result = ((result << 5) - result) + ch;
                result = result & result;
            }
        }
        return result;
    }

    /**
     * Retorna uma cor defina para ser utilizada no Talkings.
     *
     * @param value texto usado para escolher a cor
     * @return cor no formato hexadecimal
     */
    public static String getColorString(String value) {
        // Taking % before Math.abs keeps the index in 0..15 even for Integer.MIN_VALUE. For
        // example, "ab" gives 3105 % 16 = 1, which is "#7FDBFF". Changing the array length changes
        // the color of every existing value.
        return colorTalksArray[Math.abs(getHashCode(value) % colorTalksArray.length)];
    }

    public static String getAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }
}
