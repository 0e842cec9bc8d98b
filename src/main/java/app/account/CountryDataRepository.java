/*
 * Caches country-code data as JSON in the app cache directory and reads it back, with one file per
 * language named after that language. Saving serialises with Gson and overwrites the file; loading
 * reads the file for the current resource language and either parses it or builds default data
 * through CountryData.makeCountryData. Results reach the caller only through ApiCallback. The
 * async methods run each call on a new thread, so callbacks fire off the calling thread and a save
 * and a load started together have no set order.
 */
package app.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.CountryListReq;

import app.datasource.CountryDataSource;
import app.identity.AppIdentity;
import app.net.ApiCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class CountryDataRepository implements CountryDataSource {
    /**
     * 保存国家编号数据到本地
     * @param countryData
     * @param context
     */
    public static void saveCountryData(CountryData countryData, Context context) {
        // Nothing is written for null or empty data, because the file name needs the first
        // country's language.
        if (countryData != null && countryData.countries != null && countryData.countries.size() > 0) {
            String data = new Gson().toJson(countryData);
            String filePath = context.getCacheDir().getAbsolutePath();
            // The name comes from the first country only, so a load finds this file only when that
            // language equals the xn_language resource string.
            String fileName = countryData.countries.get(0).language + ".txt";
            //创建文件夹
            try {
                File file = new File(filePath);
                if (!file.exists()) {
                    file.mkdir();
                }
            } catch (Exception e) {
                Log.d("com.palm.id.log", e + "");
            }
            //创建缓存文件
            try {
                File file = new File(filePath + "/" + fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //写入数据
            String cachePath = filePath + "/" + fileName;
            try {
                File file = new File(cachePath);
                RandomAccessFile raf = null;
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                // Mode "rwd" makes each write of file content synchronous with the storage device.
                raf = new RandomAccessFile(file, "rwd");
                // Truncating first matters because a shorter JSON would otherwise leave old
                // trailing bytes and corrupt the parse.
                raf.setLength(0);
                // getBytes uses the platform default charset, which matches the default-charset
                // InputStreamReader used when loading.
                raf.write(data.getBytes());
                raf.close();
            } catch (Exception e) {
                Log.d("com.palm.id.log", "Error on write File:" + e);
            }
        }
    }

    /**
     * 从本地缓存中读取国家编号数据
     * @param context
     * @param apiCallback
     */
    public static void loadCountryData(Context context, ApiCallback apiCallback) {
        CountryListReq countryListReq = new CountryListReq();
        countryListReq.appId = AppIdentity.Holder.instance.clientId;
        // Only language decides the cache path below.
        countryListReq.language = context.getResources().getString(R.string.xn_language);

        //获取本地语言缓存数据的路径
        String filePath = context.getCacheDir().getAbsolutePath() + "/" + countryListReq.language + ".txt";
        //创建字符串缓冲对象
        StringBuilder builder = new StringBuilder();
        File file = new File(filePath);
        // A missing file is not a directory, so it falls through to the read, whose
        // FileNotFoundException leaves the builder empty.
        if (file.isDirectory()) {
            Log.d("com.palm.id.log", filePath + ",The File doesn't not exist.");
        } else {
            try {
                InputStream inputStream = new FileInputStream(file);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line;
                //分行读取
                while ((line = bufferedReader.readLine()) != null) {
                    // Lines are joined with no separator, which is harmless for Gson's single-line
                    // JSON output.
                    builder.append(line);
                }
                inputStream.close();
            } catch (FileNotFoundException e) {
                Log.d("com.palm.id.log", filePath + ",The File doesn't not exist.");
            } catch (IOException e) {
                Log.d("com.palm.id.log", e.getMessage());
            }
        }

        //取json文件内容
        String json = builder.toString();
        //本地没有缓存时生成国家数据
        if (TextUtils.isEmpty(json)) {
            // An empty or missing cache yields defaults rather than an error, so a first run still
            // succeeds.
            CountryData data = CountryData.makeCountryData(context);
            apiCallback.postSuccess(data);
        } else {
            try {
                Gson gson = new Gson();
                CountryData data = gson.fromJson(json, CountryData.class);
                // Selection flags are cleared so no stale choice survives from whatever state was
                // saved; a null countries list throws here and lands in the catch.
                for (CountryData.Country country : data.countries) {
                    country.isSelected = false;
                }
                apiCallback.postSuccess(data);
            } catch (Exception e) {
                // Any parse or null failure reports an error with no details.
                apiCallback.showError(null,null);
            }
        }
    }

    @Override
    public void loadCountryDataAsync(Context context, ApiCallback<CountryData> callback) {
        // Each call starts its own thread, and the callback is invoked on that thread.
        new Thread(() -> {
            loadCountryData(context, callback);
        }).start();
    }

    @Override
    public void saveCountryDataAsync(Context context, CountryData data) {
        new Thread(() -> {
            saveCountryData(data, context);
        }).start();
    }
}
