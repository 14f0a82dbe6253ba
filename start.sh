#!/bin/sh
# Builds the MIDlet and starts it in the MicroEmulator window, with the rates server stand-in from
# stubs/rates: the emulator's HTTP goes through it (http.proxyHost/http.proxyPort), so Update Rates
# downloads its table. RATES_PORT picks the port; NO_RATES=1 starts without the stand-in.
# Where there is no display: xvfb-run ./start.sh
set -e
cd "$(dirname "$0")"
mvn -q package -DskipTests
PORT=${RATES_PORT:-8089}
if [ -z "$NO_RATES" ]; then
    java stubs/rates/RatesServer.java "$PORT" stubs/rates/Currencies_Data.txt &
    trap 'kill $!' EXIT
fi
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$(cat target/emulator.classpath)" \
    org.microemu.app.Main --appclasspath target/Converter.jar --propertiesjad target/Converter.jad Converter
