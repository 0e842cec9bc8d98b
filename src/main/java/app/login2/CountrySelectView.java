/*
 * View contract for the country picker; showCountries receives the list of countries to display.
 */
package app.login2;

import app.context.ContextProvider;
import com.transsion.xuanniao.account.model.data.CountryData;

import java.util.ArrayList;

public interface CountrySelectView extends ContextProvider {
    void showCountries(ArrayList<CountryData.Country> countries);
}
