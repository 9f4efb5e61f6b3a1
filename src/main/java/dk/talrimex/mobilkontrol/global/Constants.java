package dk.talrimex.mobilkontrol.global;

public interface Constants {

    enum Product {
        TMKDK, TMKNO, MOZO, SIKKERMOBIL
    }

    // This package is the Danish build.
    Product PRODUCT = Product.TMKDK;
}
