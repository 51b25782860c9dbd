// Stand-in for the Bigo Ads SDK (ad services are not rebuilt): the consent kinds.
package sg.bigo.ads;

public enum ConsentOptions { GDPR, LGPD, CCPA }
