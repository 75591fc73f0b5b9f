/* Config app script of the embedded websites plug-in: the columns of the website list, titled from the client messages. */
var embeddedWebsitesConfig = {
    columns: [ 'name', 'path', 'targetUrl' ],
    columnTitle: function( column ) {
        var messages = window.i18n || {};
        return messages[ 'embeddedwebsites.list.' + column ] || column;
    }
};
