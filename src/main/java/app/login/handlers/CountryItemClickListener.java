/*
 * Marks the tapped row as selected in the country list's adapter. Only the adapter is told, and
 * the list position is passed through unchanged.
 */
package app.login.handlers;

import android.view.View;
import android.widget.AdapterView;

import com.transsion.xuanniao.account.login.view.CountrySelectActivity;

public class CountryItemClickListener implements AdapterView.OnItemClickListener {

    public final CountrySelectActivity activity;

    public CountryItemClickListener(CountrySelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.adapter.selectItem(position);
    }
}
