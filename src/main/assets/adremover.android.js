(function(d){var s=d.createElement('style');
s.textContent='.ad,.ads,.adsbygoogle,.advert,.advertisement,.ad-banner,.banner-ad,[id^="ad_"],[id^="ad-"],[class^="ad_"],[class^="ad-"],iframe[src*="doubleclick"],iframe[src*="googlesyndication"]{display:none!important}';
(d.head||d.documentElement).appendChild(s);})(document);
