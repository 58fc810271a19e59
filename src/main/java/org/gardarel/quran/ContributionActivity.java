package org.gardarel.quran;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.Calendar;

import org.gardarel.quran.meaning.R;

public final class ContributionActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_contribution);

        TextView copyrightTextView = findViewById(R.id.copyrights);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        StringBuilder copyrightBuilder = (new StringBuilder()).append("\u00A9 ");
        // The range is "2020" in that year only; any later year Y gives "2020 - Y".
        String years = 2020 == year ? "2020" : Intrinsics.stringPlus("2020 - ", year);
        String copyrights = copyrightBuilder.append(years)
                .append(" Example Foundation. ").append(getString(R.string.rights)).append('.').toString();
        copyrightTextView.setText(copyrights);
    }

}
