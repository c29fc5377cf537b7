#!/usr/bin/env python3
"""Stand-in for the trip-planner web server that the app fetches /hiwire from.

Serves GET /hiwire on 127.0.0.1 at the port given as its one argument, also with the absolute URL
in the request line, as the app reaches it as its HTTP proxy. Each answer is computed from the
query and timetable.csv beside this file: for each route serving StopAbbr, the next NumStopTimes
departures at or after TimeHour:TimeMinute (Meridiem a = am, p = pm with 12 as noon, x = an hour
0 to 3 after midnight), one table row each. The same timetable serves every date.
"""
import csv
import html
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

TIMETABLE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "timetable.csv")
CELL = '<td align="center" width="%s">%s</td>'


def minutes(hhmm):
    hour, minute = hhmm.split(":")
    return int(hour) * 60 + int(minute)


def rows(stop, after, count):
    with open(TIMETABLE, newline="") as f:
        for route in csv.DictReader(f):
            if route["stop"] != stop:
                continue
            times = [t for t in route["departures"].split() if minutes(t) >= after][:count]
            for t in times:
                yield ("<tr>" + CELL % ("393px", html.escape(route["name"])) +
                       CELL % ("120px", html.escape(route["route"])) + CELL % ("90px", t) + "</tr>")


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        if url.path != "/hiwire":
            return self.send_error(404)
        query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        hour, minute = int(query["TimeHour"]), int(query["TimeMinute"])
        count = int(query.get("NumStopTimes", "5"))
        if query.get("Meridiem") == "p" and hour != 12:
            hour += 12
        table = "".join(rows(query.get("StopAbbr", ""), hour * 60 + minute, count))
        body = ("<html><body><table>%s</table></body></html>" % table).encode()
        self.send_response(200)
        self.send_header("Content-Type", "text/html; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
