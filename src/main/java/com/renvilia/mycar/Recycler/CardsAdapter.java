/*
 * Binds a list of Car objects to car_item rows for a RecyclerView, showing each car's brand and
 * registration. onCreateViewHolder inflates a row and its holder applies the font and finds the
 * views once. onBindViewHolder fills and colours the row and makes a tap open CarActivity for that
 * car. A single fixed registration value gets the accent colour and orange drawables; every other
 * car gets black ones.
 */
package com.renvilia.mycar.Recycler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvilia.mycar.CarActivity;
import com.renvilia.mycar.R;
import com.renvilia.mycar.Utils.Font;

import java.util.List;

public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.CardViewHolder> {
    /**
     * The caller's list itself, not a copy: changes made to it show only after the caller notifies
     * the adapter.
     */
    private final List<Car> cars;
    private final Context context;

    public CardsAdapter(List<Car> cars, Context context) {
        this.cars = cars;
        this.context = context;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.car_item, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        Car car = cars.get(position);
        // The match is an exact string comparison against a single fixed registration.
        boolean isSpecial = "0125810921".equals(car.getImmatriculation());
        // Colour and drawables are set on both branches of every bind because recycled rows would
        // otherwise keep the styling of the car they showed before.
        int textColor = isSpecial ? context.getResources().getColor(R.color.colorAccent) :
                context.getResources().getColor(R.color.colorBlack);

        // Configuration des vues
        holder.name.setText(car.getMarque());
        holder.name.setTextColor(textColor);

        holder.immatriculation.setText(car.getImmatriculation());
        holder.immatriculation.setTextColor(textColor);

        holder.image.setImageResource(isSpecial ? R.drawable.car_orange : R.drawable.car);
        holder.bg.setBackgroundResource(isSpecial ? R.drawable.item_orange_bg : R.drawable.item_black_bg);

        // Configuration du clic
        holder.bg.setOnClickListener(v -> {
            Intent intent = new Intent(context, CarActivity.class);
            // The receiving activity reads the id from the "CAR_ID" extra; the context passed in
            // must be an Activity for the cast below, and request code 1 comes back in its
            // onActivityResult.
            intent.putExtra("CAR_ID", car.getId());
            ((Activity) context).startActivityForResult(intent, 1);
        });
    }

    /**
     * The car's own id, so that the stable ids that the lists switch on tell their rows apart.
     */
    @Override
    public long getItemId(int position) {
        return cars.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return cars.size();
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView immatriculation;
        final ImageView image;
        final RelativeLayout bg;

        CardViewHolder(View itemView) {
            super(itemView);
            // The font is applied once when a row is created, not on each bind.
            new Font(itemView.getContext()).setFont(itemView, "font/Montserrat-Light.ttf");

            name = itemView.findViewById(R.id.item_car_name);
            immatriculation = itemView.findViewById(R.id.item_car_immatriculation);
            image = itemView.findViewById(R.id.item_image);
            bg = itemView.findViewById(R.id.item_layout);
        }
    }
}
