package com.renvilia.mycar.Recycler;

/**
 * One vehicle of the user's list, as the API's "/getvehicules" answer gives it.
 */
public class Car {
    private final int id;
    private final String marque;
    private final String immatriculation;

    public Car(int id, String marque, String immatriculation) {
        this.id = id;
        this.marque = marque;
        this.immatriculation = immatriculation;
    }

    public int getId() {
        return id;
    }

    public String getMarque() {
        return marque;
    }

    public String getImmatriculation() {
        return immatriculation;
    }
}
