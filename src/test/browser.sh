#!/bin/sh
# Stands in for the web browser in the tests: xdg-open runs it through $BROWSER, and it records
# the URL that it was asked to open in $OPENED_URL_FILE.
echo "$1" > "$OPENED_URL_FILE"
