// Stand-in for the Bigo Ads SDK (ad services are not rebuilt): the load callback.
package sg.bigo.ads.api;

public interface AdLoadListener<T> {
    void onAdLoaded(T ad);

    void onError(AdError error);
}
