// MRAID for AdZone creatives. The app drives "mraidbridge"; creatives use "mraid".
// Commands go to the app as mraid://<command>?... URLs, one at a time: the next leaves once the
// app calls mraidbridge.nativeCallComplete.
(function (window) {
    var state = 'loading', placementType = 'inline', viewable = false;
    var screenSize = {width: 0, height: 0}, maxSize = {width: 0, height: 0};
    var defaultPosition = {x: 0, y: 0, width: 0, height: 0}, currentPosition = {x: 0, y: 0, width: 0, height: 0};
    var expandProperties = {width: 0, height: 0, useCustomClose: false, isModal: true};
    var listeners = {}, queue = [], waiting = false;

    function fire(event, args) {
        var list = (listeners[event] || []).slice();
        for (var i = 0; i < list.length; i++) {
            list[i].apply(window, args || []);
        }
    }

    function send() {
        if (waiting || queue.length === 0) return;
        waiting = true;
        var iframe = document.createElement('iframe');
        iframe.style.display = 'none';
        iframe.src = queue.shift();
        document.documentElement.appendChild(iframe);
        iframe.parentNode.removeChild(iframe);
    }

    function call(command, params) {
        var query = [];
        for (var key in params) {
            if (params[key] !== undefined && params[key] !== null) {
                query.push(key + '=' + encodeURIComponent(params[key]));
            }
        }
        queue.push('mraid://' + command + (query.length ? '?' + query.join('&') : ''));
        send();
    }

    function copy(o) {
        var c = {};
        for (var k in o) c[k] = o[k];
        return c;
    }

    window.mraidbridge = {
        setState: function (s) { state = s; fire('stateChange', [s]); },
        setPlacementType: function (t) { placementType = t; },
        setIsViewable: function (v) { viewable = v; fire('viewableChange', [v]); },
        setScreenSize: function (w, h) { screenSize = {width: w, height: h}; },
        setMaxSize: function (w, h) { maxSize = {width: w, height: h}; expandProperties.width = w; expandProperties.height = h; },
        setDefaultPosition: function (x, y, w, h) { defaultPosition = {x: x, y: y, width: w, height: h}; },
        setCurrentPosition: function (x, y, w, h) { currentPosition = {x: x, y: y, width: w, height: h}; },
        notifySizeChangeEvent: function (w, h) { fire('sizeChange', [w, h]); },
        notifyReadyEvent: function () { fire('ready'); },
        notifyErrorEvent: function (message, action) { fire('error', [message, action]); },
        nativeCallComplete: function (command) { waiting = false; send(); }
    };

    window.mraid = {
        getVersion: function () { return '2.0'; },
        getState: function () { return state; },
        getPlacementType: function () { return placementType; },
        isViewable: function () { return viewable; },
        getScreenSize: function () { return copy(screenSize); },
        getMaxSize: function () { return copy(maxSize); },
        getDefaultPosition: function () { return copy(defaultPosition); },
        getCurrentPosition: function () { return copy(currentPosition); },
        getExpandProperties: function () { return copy(expandProperties); },
        setExpandProperties: function (p) { for (var k in p) expandProperties[k] = p[k]; },
        addEventListener: function (event, listener) {
            (listeners[event] = listeners[event] || []).push(listener);
        },
        removeEventListener: function (event, listener) {
            var list = listeners[event] || [];
            for (var i = list.length - 1; i >= 0; i--) {
                if (!listener || list[i] === listener) list.splice(i, 1);
            }
        },
        open: function (url) { call('open', {url: url}); },
        expand: function (url) { call('expand', {url: url, shouldUseCustomClose: expandProperties.useCustomClose}); },
        close: function () { call('close'); },
        useCustomClose: function (use) { expandProperties.useCustomClose = use; call('usecustomclose', {shouldUseCustomClose: use}); },
        playVideo: function (url) { call('playVideo', {url: url}); },
        storePicture: function (url) { call('storePicture', {url: url}); },
        createCalendarEvent: function (event) { call('createCalendarEvent', {url: JSON.stringify(event)}); }
    };
})(window);
