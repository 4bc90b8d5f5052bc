// STAND-IN push server: stands in for the push service that the app's
// util.FCM_Notification_Send posts to (it is not that service). Each message looks like
//   {"to": key, "data": {"title": ..., "body": ..., "type": ..., "from": ...}}
// POST (any path) with a JSON body: the parsed message is recorded in memory and the answer is
//   200 {"success":1}; a body that is not JSON gets 400.
// GET (any path): 200 with the JSON array of all messages recorded so far.
// It does nothing more (no delivery). Node 20, no dependencies.
// Usage: node push-server.js [PORT]   (listens on 127.0.0.1, port default 9099)
'use strict';

const http = require('http');

const port = Number(process.argv[2] || 9099);
const messages = [];

function answer(res, status, value) {
  const body = JSON.stringify(value);
  res.writeHead(status, {
    'Content-Type': 'application/json',
    'Content-Length': Buffer.byteLength(body),
  });
  res.end(body);
}

const server = http.createServer((req, res) => {
  if (req.method === 'GET') {
    answer(res, 200, messages);
    return;
  }
  if (req.method !== 'POST') {
    answer(res, 405, { error: 'only GET and POST' });
    return;
  }
  const chunks = [];
  req.on('data', (chunk) => chunks.push(chunk));
  req.on('end', () => {
    let message;
    try {
      message = JSON.parse(Buffer.concat(chunks).toString('utf8'));
    } catch (e) {
      answer(res, 400, { error: 'bad JSON' });
      return;
    }
    messages.push(message);
    answer(res, 200, { success: 1 });
  });
});

server.listen(port, '127.0.0.1', () => {
  console.log(`push stand-in listening on 127.0.0.1:${server.address().port}`);
});
