package br.com.quanedor.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import br.com.quanedor.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * All methods read fields and format in the device's default time zone, and names of days and
 * months use the default locale. A new SimpleDateFormat is built on each call because that class
 * is not thread-safe.
 */
public class DateUtils {

    /* Retorna Por Exemplo 2016-06-20T02:59:48 */
    public static final String BASIC_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    /* Retorna Por Exemplo 01/01 10:20 */
    public static final String FEED_DATE_FORMAT = "dd/MM HH:mm";

    /*Retorna Por Exemplo 2016-01-01T00:00:00.000*/
    public static final String DATE_FORMAT_SQLLITE = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    /*
    * Retorna Por Exemplo : 2016-01-01
    * */
    public static final String DATE_ONLY_FORMAT = "yyyy-MM-dd";
    /*Retorna somente o horario, exemplo : 08:05*/
    public static final String TIME_FORMAT = "HH:mm";
    /**
     * Like BASIC_DATE_FORMAT but with a space instead of 'T' and no seconds.
     */
    public static final String BASIC_SIMPLE_DATE_FORMAT = "yyyy-MM-dd HH:mm";


    /**
     * Verifica se uma uma data Informada é anterior a data Atual
     *
     * @param date - Data a ser comparada
     * @return true or false
     */
    public static Boolean isDateBeforeCurrentDate(Date date) {
        Boolean result;

        if (date == null)
            result = false;
        else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // This is a strict comparison at millisecond precision: a date equal to the current
            // instant is not before it.
            result = cal.before(Calendar.getInstance());
        }

        return result;
    }

    /**
     *
     Retorna um Calendar com o Primeiro Dia do Mes
     * @param month Mes ( Valor Entre 0 e 11)
     * @param year  Ano
     * @return Calendar com o primeiro dia do Mes Especificado ( month e ano)
     */
    public static Calendar getFirstDayOfMonth(int month, int year) {
        Calendar calFirstDay = Calendar.getInstance();
        // Out-of-range months roll over, so month 12 gives January of year + 1. The millisecond
        // field is not reset, so it keeps the current millisecond.
        calFirstDay.set(year, month, 1, 0, 0, 0);
        return calFirstDay;
    }

    /**
     * Retorna um Calendar com o Ultimo dia do mes
     *
     * @param month Mes ( Valor Entre 0 e 11)
     * @param year  Ano
     * @return Calendar com o ultimo dia do Mes Especificado ( month e ano)
     */
    public static Calendar getLastDayOfMonth(int month, int year) {
        Calendar calLastDay = Calendar.getInstance();
        // Day 1 first, so today's day can't roll a shorter month over into the next one.
        calLastDay.set(Calendar.DAY_OF_MONTH, 1);
        //pega ultimo dia do mes
        calLastDay.set(Calendar.MONTH, month);
        calLastDay.set(Calendar.YEAR, year);
        // The actual maximum depends on both month and year, for example 29 for February in a leap
        // year.
        int lastDay = calLastDay.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The time is 00:00:00, so moments later on the last day come after this value. A caller
        // using it as an inclusive end must allow for that.
        calLastDay.set(year, month, lastDay, 0, 0, 0);
        return calLastDay;
    }

    /**
     *  retorna a data (date) referente ao ultimo dia do mes
     * @param month Mes
     * @param year  Ano
     * @return Data do ultimo dia do mes
     */
    public static Date getDateLastDayOfMonth(int month, int year) {
        Calendar calLastDay = getLastDayOfMonth(month, year);
        return calLastDay.getTime();
    }

    /**
     * Retorna a Data Referente ao Primeiro Dia do Mes
     *
     * @param month Mes
     * @param year  Ano
     * @return Data do primeiro dia do mes
     */
    public static Date getDateFirstDayOfMonth(int month, int year) {
        Calendar calFirstDay = getFirstDayOfMonth(month, year);
        return calFirstDay.getTime();
    }

    /**
     * Retorna se uma data esta presente em um determinado mes
     *
     * @param month Mes
     * @param year  Ano
     * @param date  Data para ser comparada
     * @return true se estiver contida no mes ( month e ano ), caso contrario retorna false
     */
    public static Boolean isDateInMonth(int month, int year, Date date) {
        Boolean result;

        if (date == null)
            result = false;
        else {
            Calendar calDateCmp = Calendar.getInstance();
            calDateCmp.setTime(date);
            int yearCmp = calDateCmp.get(Calendar.YEAR);
            int monthCmp = calDateCmp.get(Calendar.MONTH);

            // The month is 0-based, matching Calendar.MONTH, so January is 0.
            result = (yearCmp == year && monthCmp == month);
        }

        return result;
    }

    /**
     * Retorna se a data Informada e igual a Data Atual
     *
     * @param date - Data para ser comparada com a Data de HOJE
     * @return True se a data passada for igual, hoje, caso contrario retorna false
     */
    public static Boolean isCurrentDate(Date date) {
        Boolean result;

        if (date == null)
            result = false;
        else {
            Calendar calCurrent = Calendar.getInstance();

            Calendar calCmp = Calendar.getInstance();
            calCmp.setTime(date);
            int yearCmp = calCmp.get(Calendar.YEAR);
            int monthCmp = calCmp.get(Calendar.MONTH);
            int dateCmp = calCmp.get(Calendar.DAY_OF_MONTH);

            // This compares calendar fields, not elapsed time, so 23:59 yesterday gives false even
            // if it was one minute ago.
            result = (calCurrent.get(Calendar.YEAR) == yearCmp && calCurrent.get(Calendar.MONTH) == monthCmp && calCurrent.get(Calendar.DAY_OF_MONTH) == dateCmp);
        }

        return result;
    }


    /**
     * Calcula a diferenca entre duas datas
     *
     * @param activity: Contexto
     * @param dateStart: Data de inicio
     * @param dateStop: Data de Final
     * @return String descrevendo a diferenca
     */
    public static String dateDiff(Activity activity, Date dateStart, Date dateStop) {

        String dateTmp = "";
        // Returns "" if either date is null or if the start is after the stop.
        if (dateStart != null && dateStop != null) {
            if (dateStart.after(dateStop)) {
                dateTmp = "";
            } else {
                // Obtain diff amount in ms and convert to seconds
                long diff = dateStop.getTime() - dateStart.getTime();
                long seconds = (diff / 1000) % 60;
                long diffMinutes = (diff / (60 * 1000)) % 60;
                long diffHours = (diff / (60 * 60 * 1000)) % 24;
                // Days are 24-hour spans, not calendar days. For example, 90,061,000 ms gives 1
                // day, 1 hour and 1 minute, and only the largest non-zero unit is shown: "1
                // <feed_date> ".
                long diffDays = (diff / (24 * 60 * 60 * 1000));

                if (diffDays > 0) {
                    dateTmp = diffDays + " " + activity.getResources().getString(R.string.feed_date) + " ";
                } else if (diffHours > 0) {
                    dateTmp = diffHours + " " + activity.getResources().getString(R.string.feed_hour) + " ";
                } else if (diffMinutes > 0) {
                    dateTmp = diffMinutes + " " + activity.getResources().getString(R.string.post_sleep_min) + " ";
                } else if (diffMinutes == 0) {
                    dateTmp = " " + activity.getResources().getString(R.string.feed_time_now) + " ";
                }
            }

        } else dateTmp = "";
        return dateTmp;
    }


    /**
     * Converte uma String para um Objeto Date
     *
     * @param value      - Data no Formato String ( Ex: 31/01/2015 10:00:00)
     * @param typeFormat - Formato da String Data  Constantes Ex: DATE_FORMAT_SQLLITE , BASIC_DATE_FORMAT
     * @return A data Convertida
     * @throws ParseException excessao de algo erro de parse na data
     */
    public static Date stringToDate(String value, String typeFormat) throws ParseException {
        // Unlike Utils.stringToDate, an empty value is not turned into null: parsing fails
        // instead. The formatter is lenient and uses the default locale.
        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(typeFormat);
        // parse(String) only needs the start of the text to match, and throws ParseException when
        // it does not.
        return formatter.parse(value);
    }


    /**
     * Retorna Data Por Extenso
     * <p>
     * Ex: 25 Jul - Segunda-feira
     *
     * @param date Data a ser Convertida POR extenso
     * @return data por Extenso ( Ex: 25 Jul - Segunda-feira )
     */
    public static String dateToLongString(Date date) {

        String result;

        if (date == null)
            result = null;
        else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // The weekday name comes from the default locale and is then capitalized.
            String dayOfWeek = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
            result = dateToMediumString(cal) + " - " + Utils.capitalizeFirstLetter(dayOfWeek);
        }

        return result;

    }


    /**
     * @param cal Data em formato calendar
     * @return String no Formato 25 Mar
     */
    public static String dateToMediumString(Calendar cal) {
        String month = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        month = Utils.capitalizeFirstLetter(month);

        String dayOfMonth = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));

        return dayOfMonth + " " + month;
    }

    /**
     * @param date Data
     * @return String no Formato 25 Mar, ou null se a data for nula
     */
    public static String dateToMediumString(Date date) {
        String result;

        if (date == null)
            result = null;
        else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            result = dateToMediumString(cal);
        }

        return result;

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
            formatter.setLenient(false);
            result = formatter.format(date);
        }

        return result;
    }


    /*
    * Compara duas datas e retorna a mais recente
    * Ex:
    *   - Parametros: 10h,  12h
    *   - Return 12h
    * */
    public static Date compareDates(Date date, Date dateToCmp) {
        // Returns null when either argument is null, not the one that is non-null. When the dates
        // are equal, the first argument is returned.
        Date dateTmp = null;
        if (date != null && dateToCmp != null) {
            int cmp = date.compareTo(dateToCmp);
            if (cmp < 0) {
                dateTmp = dateToCmp;
            } else if (cmp > 0) {
                dateTmp = date;
            } else
                dateTmp = date;
        }

        return dateTmp;
    }


    /**
     * Converte um DatePicker em String utilizando o Formato Customizado
     *
     * @param datePicker Data no formato DatePiker, Componente de selecao de Data.
     * @param context    Contexto Utilizando para pegar String do XML;
     * @return Data Formato Customizado, precedida do dia da semana abreviado
     */
    public static String datePickerToStringCustomFormat(DatePicker datePicker, Context context) {
        String result;

        if (datePicker == null)
            result = null;
        else {
            int day = datePicker.getDayOfMonth();
            int month = datePicker.getMonth();
            int year = datePicker.getYear();

            String format = context.getResources().getString(R.string.date_of);
            // The pattern comes from a string resource, so it can differ per locale.
            DateFormat dateFormat = new SimpleDateFormat(format);


            Calendar calendar = Calendar.getInstance();
            // Only year, month and day are set, and the time of day stays at the current time.
            // DatePicker's month is 0-based, like Calendar's.
            calendar.set(year, month, day);
            String dayOfWeek = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            result = Utils.capitalizeFirstLetter(dayOfWeek) + ", " + dateFormat.format(calendar.getTime());
        }

        return result;
    }


    /**
     * Converte um objeto date para String no formato customizado, precedido do dia da semana abreviado
     *
     * @param date    Objeto Date
     * @param context Contexto Utilizando para pegar String do XML
     * @return Data Formato Customizado, ou null se a data for nula
     */
    public static String dateToStringCustomDateFormat(Date date, Context context) {
        String result;

        if (date == null)
            result = null;
        else {

            String format = context.getResources().getString(R.string.date_of);
            DateFormat dateFormat = new SimpleDateFormat(format);


            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            String dayOfWeek = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            result = Utils.capitalizeFirstLetter(dayOfWeek) + ", " + dateFormat.format(calendar.getTime());
        }

        return result;
    }


    /**
     * Retorna o horario da data informada
     *
     * @param date Objeto Date
     * @return Ex: 09:50
     */
    public static String dateToStringCustomHourFormat(Date date) {
        String result;

        if (date == null)
            result = null;
        else {
            DateFormat dateFormat = new SimpleDateFormat("HH:mm");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            result = dateFormat.format(calendar.getTime());
        }

        return result;
    }

    /**
     * Retorna o horario da data informada + 1 hora
     *
     * @param date Objeto Date
     * @return Ex: para 09:50 retorna 10:50
     */
    public static String dateToStringCustomHourFormatMoreOne(Date date) {
        String result;

        if (date == null)
            result = null;
        else {
            DateFormat dateFormat = new SimpleDateFormat("HH:mm");
            Calendar calendar = Calendar.getInstance();
            // Adds 3,600,000 ms of elapsed time, so 23:30 becomes 00:30. Across a daylight-saving
            // change, the wall clock may move by other than one hour.
            calendar.setTimeInMillis(date.getTime() + 3600000);//somar uma hora
            result = dateFormat.format(calendar.getTime());
        }

        return result;
    }

    /**
     * Converte um Time (hora e minuto) para String codigo 18:00
     *
     * @param timePicker Componente de selecao de horario
     * @return Ex: 18:20
     */
    public static String timePickerToStringCustomFormat(TimePicker timePicker) {
        String result;

        if (timePicker == null)
            result = null;
        else {
            int hour = timePicker.getCurrentHour();
            int minutes = timePicker.getCurrentMinute();

            DateFormat dateFormat = new SimpleDateFormat("HH:mm");

            Calendar calendar = Calendar.getInstance();
            // The date fields are set to zero and normalized by the calendar. This does not matter
            // because only HH:mm is formatted. getCurrentHour is 0–23.
            calendar.set(0, 0, 0, hour, minutes);

            result = dateFormat.format(calendar.getTime());
        }

        return result;
    }


    /**
     * Formata uma data de uma componente de um DatePiker para o Formato Universal de Request
     * <p>
     * Ex: 25/03/2016 = json = 2016-03-25
     *
     * @param datePicker Data no Formato DatePicker
     * @return Data No Formato DATE_ONLY_FORMAT ( yyyy-MM-dd )
     */
    public static String datePickerToStringRequestFormat(DatePicker datePicker) {
        String result;

        if (datePicker == null)
            result = null;
        else {
            int day = datePicker.getDayOfMonth();
            int month = datePicker.getMonth();
            int year = datePicker.getYear();

            DateFormat dateFormat = new SimpleDateFormat(DateUtils.DATE_ONLY_FORMAT);
            Calendar calendar = Calendar.getInstance();
            // Same as in datePickerToStringCustomFormat: the time of day is the current one, but
            // only the date is formatted.
            calendar.set(year, month, day);
            result = dateFormat.format(calendar.getTime());
        }

        return result;
    }


    /**
     * Formata um objeto Date para o Formato Universal de Request
     * <p>
     * Ex: 25/03/2016 = json = 2016-03-25
     *
     * @param date Objeto Date
     * @return Data No Formato DATE_ONLY_FORMAT ( yyyy-MM-dd )
     */
    public static String dateToStringRequestFormat(Date date) {
        String result;

        if (date == null)
            result = null;
        else {
            // The day is taken in the default time zone, so an instant near midnight UTC can give
            // a different calendar day.
            DateFormat dateFormat = new SimpleDateFormat(DateUtils.DATE_ONLY_FORMAT);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            result = dateFormat.format(calendar.getTime());

        }

        return result;
    }


}
